package psdi.app.bim.parser.cobie;

/** A class of the UniFormat table. */
public class UniFormat extends BIMClassification {
}
