package psdi.app.bim.parser.cobie;

/** A class of the OmniClass table. */
public class OmniClass extends BIMClassification {
}
