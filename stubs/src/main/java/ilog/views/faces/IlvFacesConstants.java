// Stand-in for the property names and defaults of the faces components: IlvFacesConstants.
package ilog.views.faces;

import java.awt.Color;

public interface IlvFacesConstants {
    Color DEFAULT_LINE_COLOR = Color.red;
}
