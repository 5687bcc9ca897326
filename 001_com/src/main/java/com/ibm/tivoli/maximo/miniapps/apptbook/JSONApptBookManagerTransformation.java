package com.ibm.tivoli.maximo.miniapps.apptbook;

import com.ibm.tivoli.maximo.appt.model.ApptBook;
import com.ibm.tivoli.maximo.appt.model.ApptStatusModel;
import com.ibm.tivoli.maximo.miniapps.treegrid.TGJsonWriter;
import com.ibm.tivoli.maximo.util.FunctionMapResolver;
import com.ibm.tivoli.maximo.util.TextReplacement;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes an appointment book's window as the grid's data: {"Body":[[rows]]}, one row per appointment that overlaps
 * the window, its box in the Gantt run "RUN" (start~end~Box~text). The text is the resolver's "appt_cell_text" with
 * the appointment's {{id}}, {{status}}, {{description}}, {{start}} and {{end}} filled in.
 */
public class JSONApptBookManagerTransformation {
	private final TGJsonWriter writer;
	private final FunctionMapResolver resolver;

	public JSONApptBookManagerTransformation(TGJsonWriter writer, FunctionMapResolver resolver) {
		this.writer = writer;
		this.resolver = resolver;
	}

	public void transform(ApptBook book, Date start, Date end) throws IOException {
		// One format serves both the {{start}}/{{end}} text and the RUN dates, so the two always
		// agree. The format is made per call and not shared.
		final SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm");
		Object template = resolver.resolve("appt_cell_text");
		// Body holds a single page, an array inside the array; the closing calls below must match
		// these opens.
		writer.beginObject().name("Body").beginArray().beginArray();
		for (final ApptStatusModel a : book.getAppointments()) {
			// Same overlap rule as ApptBookModelLoader.loadWithin: only touching the window at an
			// end point does not count.
			if (!a.getStart().before(end) || !a.getEnd().after(start)) {
				continue;
			}
			String text = TextReplacement.newMustacheTextReplacement(name -> {
				switch (name) {
				case "id": return a.getId();
				case "status": return a.getStatus();
				case "description": return a.getDescription();
				case "start": return df.format(a.getStart());
				case "end": return df.format(a.getEnd());
				// Any other name goes to the resolver, so the template can use its functions as
				// well.
				default: return resolver.resolve(name);
				}
			}).doReplacements(template == null ? "" : String.valueOf(template));
			writer.beginObject();
			writer.name("id").value(a.getId());
			writer.name("name").value(text);
			writer.name("status").value(a.getStatus());
			// '~' separates the parts of RUN, so '~' and ';' in the text are replaced first:
			// "A~B;C" becomes "A B,C".
			writer.name("RUN").value(df.format(a.getStart()) + "~" + df.format(a.getEnd()) + "~Box~" + text.replace("~", " ").replace(";", ","));
			writer.endObject();
		}
		writer.endArray().endArray().endObject();
	}
}
