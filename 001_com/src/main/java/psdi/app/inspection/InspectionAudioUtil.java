/*
 * Produces spoken-audio bytes for an inspection form and its contents and stores them in audio
 * cache attributes. convertToAudio reloads the form and converts its announcement, then walks the
 * questions in groupseq order, each question's fields in sequence order, and the options of
 * single-option fields, sending every piece of text through translate to a router endpoint. Each
 * resulting byte array is set on one attribute of the form, question, field or option, and the
 * form set is saved once at the end. Checked exceptions during the walk are rethrown as
 * RuntimeException.
 */
package psdi.app.inspection;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import psdi.iface.router.Router;
import psdi.iface.router.RouterHandler;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

public class InspectionAudioUtil
{

	String langcode = null;
	/**
	 * Shared static counter, incremented on every translate call and used in output file names.
	 */
	static Integer sequence = 1;

	private final static String TTS = "maximo";
	public static final MXLogger logger = MXLoggerFactory.getLogger(TTS);

	public static void convertToAudio(MboRemote InspectionFormInput) throws RemoteException, MXException
	{
		logger.info("Start converting the Inspection Form to Audio - " + InspectionFormInput.getString("NAME"));
		
		// Waits one second before reading the form; if interrupted, the interrupt flag is restored
		// and the method carries on.
		try {
			  Thread.sleep(1000); // 1000 milliseconds is one second.
			} catch(InterruptedException ex) {
			  Thread.currentThread().interrupt();
			}
		
		
		// The form is fetched again by its id in a new set under the caller's user info and row 0
		// is used, so values are set and saved on this copy rather than on the passed record.
		MboSetRemote formsSet = MXServer.getMXServer().getMboSet("INSPECTIONFORM", InspectionFormInput.getUserInfo());
		formsSet.setWhere("inspectionformid = " + InspectionFormInput.getInt("INSPECTIONFORMID"));
		formsSet.reset();
		MboRemote InspectionForm = (MboRemote) formsSet.getMbo(0);
		
		String announcement = "Conduct inspection " + InspectionForm.getString("name");

		String formID = InspectionForm.getString("inspectionformid");
		String langcode = InspectionForm.getString("langcode");
		InspectionForm.setValue("AUDIOCACHEFORM", translate(langcode, announcement, "INSPECTIONFORM", formID));

		IterateForm(InspectionForm);
		formsSet.save();
		logger.info("Ended converting the Inspection Form to Audio - " + InspectionFormInput.getString("NAME"));
	}

	/**
	 * Sends langcode and text as a map to the handler registered for the endpoint and expects it
	 * to return the audio as a byte array.
	 */
	public static byte[] translate(String langcode, String announcement, String Object, String ID) throws MXException
	{
		Map<String, Object> inputTTSData = new HashMap<String, Object>();
		final int sequence = InspectionAudioUtil.sequence++;

		inputTTSData.put("langcode", langcode);
		inputTTSData.put("text", announcement);

		logger.info("Translating String to Audio - " + announcement);
		String endPointName = "WATSONTTS";

		RouterHandler ttsHandler = Router.getHandler(endPointName);

		byte[] audioBytes = (byte[]) ttsHandler.invoke(inputTTSData, null);
		return audioBytes;
	}

	private static void writeOutputStream(byte[] inputAudio) throws IOException
	{
		byte[] buffer = inputAudio;

		OutputStream outputStream = new FileOutputStream("build/handlerOutput_" + sequence + ".webm");
		try
		{
			outputStream.write(buffer); // write the bytes in file
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
		finally
		{
			outputStream.close();
		}
	}

	/**
	 * On any exception the error is printed and whatever was fetched, possibly null, is returned.
	 */
	public static MboSetRemote getQuestions(MboRemote form)
	{
		MboSetRemote inspquestion = null;
		try
		{
			inspquestion = form.getMboSet("INSPQUESTION");
			inspquestion.setOrderBy("groupseq");
			inspquestion.reset();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return inspquestion;
	}

	/**
	 * Fields, like field options below, are ordered by their sequence column with the same error
	 * handling.
	 */
	public static MboSetRemote getFields(MboRemote question)
	{
		MboSetRemote fields = null;
		try
		{
			fields = question.getMboSet("INSPFIELD");
			fields.setOrderBy("sequence");
			fields.reset();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return fields;
	}

	public static MboSetRemote getFieldOptions(MboRemote field)
	{
		MboSetRemote fieldoptions = null;
		try
		{
			fieldoptions = field.getMboSet("INSPFIELDOPTION");
			fieldoptions.setOrderBy("sequence");
			fieldoptions.reset();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return fieldoptions;
	}

	public static void IterateForm(MboRemote form)
	{
		try
		{

			MboSetRemote questions = getQuestions(form);
			MboRemote currentquestion = null;

			String questionspeech = null;
			boolean checkFields = false;
			// getMbo returns null past the last row, which ends the loop.
			for (int i = 0; ((currentquestion = questions.getMbo(i)) != null); i++)
			{
				String langcode = currentquestion.getString("langcode");
				String id = currentquestion.getString("inspquestionid");
				// Rows with sequence 0 are group headings, spoken as the group number and
				// description; all other rows are questions.
				if (currentquestion.getInt("Sequence") == 0)
				{
					questionspeech = "";

					questionspeech = "Group number " + currentquestion.getInt("groupid") + " is  "
							+ currentquestion.getString("description");

				}
				else
				{
					String questionnumber = null;
					// Ungrouped questions are numbered by sequence, grouped ones by groupseq.
					if (currentquestion.getString("groupid").isEmpty())
					{
						questionnumber = currentquestion.getString("sequence");
					}
					else
					{
						questionnumber = currentquestion.getString("groupseq");
					}
					questionspeech = "Question " + questionnumber + " is ... "
							+ currentquestion.getString("description");
					// This flag is never cleared, so once a question has been seen, every later
					// row, heading or not, also has its fields processed.
					checkFields = true;
				}

				currentquestion.setValue("AUDIOCACHEQUESTION",
						translate(langcode, questionspeech, "INSPQUESTION", id));

				if (checkFields)
				{

					IterateFields(currentquestion);
				}
			}

		}
		catch (RemoteException e)
		{
			// IterateForm declares no checked exceptions, so remote and Maximo failures are
			// wrapped.
			throw new RuntimeException(e);
		}
		catch (MXException e)
		{
			throw new RuntimeException(e);
		}
	}

	public static void IterateFields(MboRemote question)
	{
		try
		{

			MboSetRemote fields = getFields(question);

			MboRemote currentfield = null;

			String fieldspeech = null;
			for (int f = 0; ((currentfield = fields.getMbo(f)) != null); f++)
			{

				String langcode = currentfield.getString("langcode");
				String fieldtype = currentfield.getString("fieldtype");
				String id = currentfield.getString("inspfieldid");

				// Fields with an empty description get no field audio, but their options are still
				// processed.
				if (!currentfield.getString("description").isEmpty())
				{
					fieldspeech = currentfield.getString("description");

					currentfield.setValue("AUDIOCACHEFIELD", translate(langcode, fieldspeech, "INSPFIELD", id));
				}

				String fieldoptionspeech = "";

				// For SO fields each option appends its number and description to one combined
				// text; options 1 Yes and 2 No give " Option 1 is Yes ...  Option 2 is No ... ".
				if (fieldtype.equalsIgnoreCase("SO"))
				{

					MboRemote currentfieldoption = null;
					MboSetRemote fieldoptions = null;

					fieldoptions = getFieldOptions(currentfield);

					for (int fo = 0; ((currentfieldoption = fieldoptions.getMbo(fo)) != null); fo++)
					{

						String ido = currentfieldoption.getString("inspfieldoptionid");

						/** Speech for Inspector feedback * */
						if (!"".equals(currentfieldoption.getString("INSPECTORFEEDBACK")))
						{
							// Options with feedback text also get their own feedback audio.
							String inspectorfeedback = currentfieldoption.getString("INSPECTORFEEDBACK");
							currentfieldoption.setValue("AUDIOCACHEFBACK",
									translate(langcode, inspectorfeedback, "INSPFIELDOPTIONFEEDBACK", ido));
						}

						fieldoptionspeech = fieldoptionspeech + " Option " + currentfieldoption.getInt("sequence")
								+ " is ";
						fieldoptionspeech = fieldoptionspeech + currentfieldoption.getString("description") + " ... ";

					}

				}

				// For MM fields on a characteristic meter, the options are the values of the
				// meter's ALN domain, ordered by value and numbered by position from 1 rather than
				// by any stored sequence.
				if (fieldtype.equalsIgnoreCase("MM")
						&& currentfield.getString("metertype").equalsIgnoreCase("CHARACTERISTIC"))
				{
					String metername = currentfield.getString("METERNAME");
					// Single quotes are doubled so the names stay valid inside the SQL string
					// literals.
					String domainid = currentfield.getMboSet("$METER", "METER", "Metername = '" + metername.replace("'", "''") + "'")
							.getMbo(0).getString("DOMAINID");
					MboSetRemote domainValues = currentfield.getMboSet("$ALNDOMAIN", "ALNDOMAIN",
							"domainid = '" + domainid.replace("'", "''") + "'");
					domainValues.setOrderBy("value");
					MboRemote currentdomainvalue = null;
					fieldoptionspeech = " ";
					for (int dv = 0; ((currentdomainvalue = domainValues.getMbo(dv)) != null); dv++)
					{
						String opt = "";
						opt = Integer.toString(dv + 1);
						fieldoptionspeech = fieldoptionspeech + " Option " + opt + " is ";
						fieldoptionspeech = fieldoptionspeech + currentdomainvalue.getString("value") + ", ";
					}

				}
				// The text starts as empty or a single space, so this length test skips fields
				// with no options; one domain value A gives "  Option 1 is A, ", which is long
				// enough to translate.
				if (fieldoptionspeech.length() > 5)
				{

					currentfield.setValue("AUDIOCACHEOPTION",
							translate(langcode, fieldoptionspeech, "INSPFIELDOPTION", "1"));
				}
			}
		}
		catch (RemoteException e)
		{
			throw new RuntimeException(e);
		}
		catch (MXException e)
		{
			throw new RuntimeException(e);

		}
	}

}
