// Stand-in for the views framework's interactor of a manager view.
package ilog.views;

public class IlvManagerViewInteractor
{
}
