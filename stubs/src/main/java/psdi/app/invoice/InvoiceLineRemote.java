// Stand-in for the invoice line business object's remote interface.
package psdi.app.invoice;

public interface InvoiceLineRemote extends psdi.mbo.MboRemote {
}
