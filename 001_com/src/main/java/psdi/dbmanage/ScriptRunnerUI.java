/*
 * Provides a Swing window for running one script by hand. The user enters connection details,
 * picks a script file, and runs it through a ScriptRun. Settings persist in
 * "ScriptRunnerUI.properties" in the working directory: the constructor reads them before the
 * window is built so the fields can be seeded. They are written back after each successful run and
 * on Exit. Connection values are stored under DRIVER, URL, USER, PASSWORD and SCHEMA, and the
 * remembered script paths under SCRIPT_0, SCRIPT_1 and so on.
 */
package psdi.dbmanage;

import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.jdom.JDOMException;

import psdi.configure.Util;
import psdi.dbmanage.connection.DatabaseConnection;
import psdi.dbmanage.connection.DatabaseConnectionFactory;
import psdi.dbmanage.statement.Script;

/**
 * User Interface to ScriptRunner
 *
 */
public class ScriptRunnerUI
{
	private static final String DB2 = "DB2";
	private static final String SQL_SERVER = "SQL Server";
	private static final String ORACLE = "Oracle";


	private JFrame programFrame;
	private JTextField driverField;
	private JTextField urlField;
	private JTextField userField;
	private JTextField pswdField;
	private JTextField schemaField;
	private JTextArea runListing;
	private ScriptComboBox scriptBox;
	/**
	 * Holds the values loaded at startup and is also the map that saveProperties writes back, so
	 * entries read but never overwritten survive a save.
	 */
	Properties properties = new Properties();
	private JCheckBox devModeBox;
	private JFileChooser pickProperties;
	private JFileChooser pickScripts;
	private JFileChooser saveLogs;



	/**
	 * A failed read shows a dialog, and the window still opens with empty properties, so the
	 * fields fall back to their coded defaults.
	 */
	private ScriptRunnerUI() {
		// first read the properties file.
		File propFile = new File("ScriptRunnerUI.properties");
		if (propFile.exists()) {
			try {
				InputStream propStream = new FileInputStream(propFile);
				properties.load(propStream);
				propStream.close();
			} catch (Exception e) {
				JOptionPane.showMessageDialog(null,e.getMessage(),"Could not open/read ScriptRunnerUI properties file.",JOptionPane.ERROR_MESSAGE);
			}
		}
		
		// The window is built later on the Swing event thread. The main thread returns right away,
		// and the frame's EXIT_ON_CLOSE setting ends the program.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				createAndShowGUI();
			}
		});

	}
	
	private void createAndShowGUI() {
		
		pickProperties = new JFileChooser();
		pickScripts = new JFileChooser();
		saveLogs = new JFileChooser();
		programFrame = new JFrame("Script Runner UI");
		programFrame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		
		JPanel mainPanel = new JPanel();
		LayoutManager layout = new BoxLayout(mainPanel,BoxLayout.Y_AXIS);
		mainPanel.setLayout(layout);
		programFrame.getContentPane().add(mainPanel);

		// database panel
		JPanel connPanel = new JPanel();
		mainPanel.add(connPanel);
		connPanel.setBorder(BorderFactory.createTitledBorder("Database"));
		connPanel.setLayout(new GridLayout(0,1));
			
			JPanel cp1 = new JPanel();
			connPanel.add(cp1);
				JComboBox databaseBox = new JComboBox(new String[] { "",ORACLE,SQL_SERVER,DB2 });
				// Choosing a database type fills the driver and URL fields with a template for
				// that type. Choosing the blank entry leaves both fields unchanged.
				databaseBox.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						String selected = (String)((JComboBox)evt.getSource()).getSelectedItem();
						if (selected.equals(ORACLE)) {
							driverField.setText("oracle.jdbc.OracleDriver");
							urlField.setText("jdbc:oracle:thin:@dbhost.example:1521:maxdev");
						} else if (selected.equals(SQL_SERVER)) {
							driverField.setText("net.sourceforge.jtds.jdbc.Driver");
							urlField.setText("jdbc:jtds:sqlserver://dbhost.example;databaseName=maxdev");
						} else if (selected.equals(DB2)) {
							driverField.setText("com.ibm.db2.jdbc.app.DB2Driver");
							urlField.setText("jdbc:db2://dbhost.example:50000/maximo");
						}
					}
				});
				cp1.add(databaseBox);
			
			// Each call adds one labelled row to connPanel's single-column grid, so the rows
			// appear in the order of these calls.
			driverField = createTextFieldPanel(connPanel,"Driver Class",20);
			driverField.setText(properties.getProperty("DRIVER",""));
			urlField = createTextFieldPanel(connPanel,"Database URL",50);
			urlField.setText(properties.getProperty("URL",""));
			userField = createTextFieldPanel(connPanel,"User",10);
			userField.setText(properties.getProperty("USER","maximo"));
			pswdField = createTextFieldPanel(connPanel,"Password",10);
			pswdField.setText(properties.getProperty("PASSWORD","maximo"));
			schemaField = createTextFieldPanel(connPanel,"Schema",10);
			schemaField.setText(properties.getProperty("SCHEMA",null));
			
			JPanel cp5 = new JPanel();
			connPanel.add(cp5);
				JButton browse = new JButton("Setup from Properties...");
				// Copies the database entries parsed from a chosen properties file into the five
				// fields. A key absent from the file yields null, which empties its field. A parse
				// failure leaves all fields as they were.
				browse.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						int retVal = pickProperties.showOpenDialog(programFrame);
						if (retVal == JFileChooser.APPROVE_OPTION) {
							File propsFile = pickProperties.getSelectedFile();
							PropertiesParser pp = new PropertiesParser();
							try
							{
								Properties props = pp.parse(propsFile);
								driverField.setText(props.getProperty(Maximo.DB_DRIVER));
								urlField.setText(props.getProperty(Maximo.DB_URL));
								userField.setText(props.getProperty(Maximo.DB_USER));
								pswdField.setText(props.getProperty(Maximo.DB_PASSWORD));
								schemaField.setText(props.getProperty(Maximo.DB_SCHEMANAME));
							}
							catch (Exception e)
							{
								JOptionPane.showMessageDialog(programFrame,e.getMessage(),"Exception Thrown",JOptionPane.ERROR_MESSAGE);
							}
						}
					}
				});
				cp5.add(browse);
		
		// script panel		
		JPanel scriptPanel = new JPanel();
		scriptPanel.setBorder(BorderFactory.createTitledBorder("Script"));
			scriptBox = new ScriptComboBox(5);
			LinkedList<String> scriptNames = new LinkedList<String>();
			// Reads SCRIPT_0 upward and stops at the first missing index or after ten entries.
			// With SCRIPT_0, SCRIPT_1 and SCRIPT_3 saved, only the first two are loaded.
			for (int i=0; i<10 && properties.containsKey("SCRIPT_"+i); i++) {
				scriptNames.add(properties.getProperty("SCRIPT_"+i));
			}
			scriptBox.loadItems(scriptNames);
			// When the selected path exists, both file choosers preselect it so the next browse
			// opens there. A path that no longer exists changes nothing.
			scriptBox.addActionListener(new ActionListener () {
				public void actionPerformed(ActionEvent e) {
					File file = new File((String)((ScriptComboBox)e.getSource()).getSelectedItem());
					while (file != null && file.exists()) {
						if (file != null && file.exists()) {
							pickScripts.setSelectedFile(file);
							pickProperties.setSelectedFile(file);
							break;
						}
						file = file.getParentFile();
					}
				}
			});
			scriptPanel.add(scriptBox);
			JButton browse1 = new JButton("Browse...");
			browse1.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					int retVal = pickScripts.showOpenDialog(programFrame);
					if (retVal == JFileChooser.APPROVE_OPTION) {
						File scriptFile = pickScripts.getSelectedFile();
						// Only paths not already listed are added. Selecting the path afterwards
						// also fires the listener above, which points the choosers at it.
						if (!scriptBox.contains(scriptFile.getPath()))
							scriptBox.addItem(scriptFile.getPath());
						scriptBox.setSelectedItem(scriptFile.getPath());
					}
				}
			});
			scriptPanel.add(browse1);
		mainPanel.add(scriptPanel);

		devModeBox = new JCheckBox("Developer Mode");
		// Developer mode starts checked, and runScript passes the box state to
		// ScriptRun.setDevelopmentMode on each run.
		devModeBox.setSelected(true);
		mainPanel.add(devModeBox);

		JPanel buttonPanel = new JPanel();
			JButton runButton = new JButton("Run");
			runButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					runScript();
				}
			});
		buttonPanel.add(runButton);
			JButton exitButton = new JButton("Exit");
			exitButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						// Settings are saved before exiting. A save failure is reported, but the
						// program still exits.
						saveProperties();
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(programFrame,ex.getMessage(),"Error saving properties file",JOptionPane.ERROR_MESSAGE);
					}
					System.exit(0);
				}
			});
		buttonPanel.add(exitButton);
			JButton logButton = new JButton("Save Log..");
			logButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					int retVal = saveLogs.showSaveDialog(programFrame);
					if (retVal == JFileChooser.APPROVE_OPTION) {
						try {
							// Writes the current run log text, as shown in the window, to the
							// chosen file, replacing any earlier content.
							FileWriter fw = new FileWriter(saveLogs.getSelectedFile());
							fw.write(runListing.getText());
							fw.close();
						} catch (Exception e) {
							JOptionPane.showMessageDialog(programFrame,e.getMessage(),"Error saving run log",JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			});
		buttonPanel.add(logButton);				
		mainPanel.add(buttonPanel);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBorder(BorderFactory.createTitledBorder("Run Log"));
			// The placeholder text is replaced at the end of each run.
			runListing = new JTextArea("listing here");
			runListing.setRows(20);runListing.setColumns(80);
			scrollPane.setViewportView(runListing);
		mainPanel.add(scrollPane);

		programFrame.pack();
		programFrame.setVisible(true);
	}

	private JTextField createTextFieldPanel(JPanel owning, String label, int fieldSize) {
		JLabel urlLabel = new JLabel(label);
		JTextField urlField = new JTextField(fieldSize);
		urlLabel.setLabelFor(urlField);
		JPanel panel = new JPanel();
		panel.add(urlLabel);
		panel.add(urlField);
		owning.add(panel);
		return urlField;
	}

	/**
	 * Starts UI running.
	 * @param args
	 */
	public static void main(String[] args)
	{
		new ScriptRunnerUI();
	}
	
	
	/**
	 * The file is rewritten in full from the current field values and every entry in the script
	 * list, numbered from SCRIPT_0 in list order.
	 */
	private void saveProperties() throws Exception {
		properties.put("DRIVER",driverField.getText());
		properties.put("URL",urlField.getText());
		properties.put("USER",userField.getText());
		properties.put("PASSWORD",pswdField.getText());
		properties.put("SCHEMA",schemaField.getText());
		List<String> scriptsList = scriptBox.getItemList();
		for(int i=0; i<scriptsList.size(); i++)
			properties.put("SCRIPT_"+i,scriptsList.get(i));

		File propFile = new File("ScriptRunnerUI.properties");
		FileOutputStream fos = new FileOutputStream(propFile);
		properties.store(fos,"ScriptRunnerUI");
		fos.close();
	}
	
	/**
	 * Builds the connection before the script is checked or loaded, so connection errors are
	 * reported first. Properties are saved only after run returns without an exception. The
	 * finally block replaces the listing with the stream's text and closes the ScriptRun, ignoring
	 * any close failure so the dialog already shown stays the only report.
	 */
	private void runScript() {
		MemoryStream stream = new MemoryStream();
		ScriptRun scriptRun = new ScriptRun();
		try {
			runListing.setText("");
			DatabaseConnection dc = DatabaseConnectionFactory.getDatabaseConnection(
					driverField.getText(),urlField.getText(),userField.getText(),pswdField.getText(),schemaField.getText());
			scriptRun.setConnection(dc);
			
			String scriptFileName = (String)scriptBox.getSelectedItem();
			// Null when the combo box has no selection, for example when no scripts are listed
			// yet.
			if (scriptFileName == null)
				throw new Exception ("Need a script file.");

			Script script = loadScript(scriptFileName);
			scriptRun.setScript(script);
			scriptRun.setDevelopmentMode(devModeBox.isSelected());

			scriptRun.run();
			saveProperties();
			JOptionPane.showMessageDialog(programFrame,"Script run successfully","Success",JOptionPane.PLAIN_MESSAGE);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(programFrame,e.getMessage(),"Exception Thrown",JOptionPane.ERROR_MESSAGE);
		} finally {
			runListing.setText(stream.toString());
			stream.close();
			try {
				scriptRun.close();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * The extension is taken from the last dot in the whole path, dot included:
	 * "scripts/update.dbc" gives ".dbc". A path like "dir.v2/update" gives ".v2/update" and is
	 * rejected as unknown. The comparisons are case-sensitive, so ".SQL" is also rejected.
	 */
	private Script loadScript(String scriptFileName) throws JDOMException, Exception {
		File scriptFile = new File(scriptFileName);
		if (!scriptFile.exists())
			throw new Exception("File not found");

		int start = scriptFileName.lastIndexOf('.');
		if (start == -1)
			throw new Exception("File has no extension");

		String extension = scriptFileName.substring(start);
		String sqlScriptText;
		// SQL-style files are read as plain text and turned into a Script, with the file name
		// passed along.
		if (extension.equals(".sql") || extension.equals(".ora") || extension.equals(".db2") || extension.equals(".sqs"))
		{
			sqlScriptText = Util.getFileText(new FileInputStream(scriptFile));
			Script script = Script.createFromSQLScript(scriptFileName, sqlScriptText);
			return script;
		}
		// Files ending in ".dbc" go to Script.loadScriptFile.
		if (extension.equals(".dbc")) {
			return Script.loadScriptFile(scriptFile);
		}
		throw new Exception("Unknown file extension " + extension);
	}

	/**
	 * The properties loaded from the properties file. Package protected.
	 * @return The properties.
	 */
	Properties getProperties() {
		return properties;
	}
}
