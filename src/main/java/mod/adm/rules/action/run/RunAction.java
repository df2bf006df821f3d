package mod.adm.rules.action.run;

import com.tektools.agent.policy.EvaluationResult;
import com.tektools.agent.policy.Query;
import com.tektools.kernel.Module;
import com.tektools.utils.ExternalCommand;
import com.tektools.utils.FileUtils;
import com.tektools.utils.os.OSUtils;

import data.adm.rules.ActionResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import mod.adm.rules.action.ActionImpl;

import org.apache.log4j.Logger;

/**
 * An action which executes an arbitrary command as defined in the rule
 * definition.
 * 
 */
public class RunAction extends ActionImpl {
  /**
   * Fixed so that serialized instances of this class stay readable.
   */
  static final long serialVersionUID = 7644925427248946633L;
  private static final String ACTION_TYPE = "execute";
  private static final String ACTION_NAME = "Script Execution";

  /**
   * Transient, so a deserialized instance has no command until a new one is built.
   */
  private transient Command m_Command = null;

  private static Logger m_Logger = Logger.getLogger(RunAction.class.getName());

  /**
   * Constructor to initialize and prepare the command as defined in the rule
   * definition for later execution.
   * 
   * @param qDef
   *          the definition of the command to run
   */
  public RunAction(Query qDef) {
    List params = new ArrayList();

    // Extract the command details from the query
    String szCommand = qDef.getValue("command");
    String szParams = qDef.getValue("params");

    // A bare file name refers to a script in the uploads directory
    try {
      // Only a bare name is resolved against the uploads directory; a name containing a separator
      // is used as given.
      if (szCommand.indexOf(File.separator) < 0) {
        File fUploads = Module.getLoader().getCore().getHttpProvider().getUploadDirectory();
        String szUploadsDir = fUploads.getAbsolutePath();
        // Ensures a separator before the file name, e.g. "/x/uploads" + "run.sh" becomes
        // "/x/uploads/run.sh".
        if (!szUploadsDir.endsWith(File.separator))
          szUploadsDir += File.separator;

        // Check if user supplied file exists...
        File l_File = new File(szUploadsDir + szCommand);

        // If no such upload exists, the bare name is kept and handed to ExternalCommand unchanged.
        if (l_File.exists()) {
          szCommand = szUploadsDir + szCommand;

          // On Unix the script runs through sh with its path as the first argument, e.g. command
          // "run.sh" with params "-a b" becomes command "sh" with params "/x/uploads/run.sh -a b".
          if (OSUtils.isOSUnix()) {
            // Strip out CR/LF
            FileUtils.stripCRLF(l_File);

            if (szParams != null)
              szParams = szCommand + " " + szParams;
            else
              szParams = szCommand;
            szCommand = "sh";
            m_Logger.debug(" script file is converted into the Unix format ");
          }
        }
        m_Logger.info("command is " + szCommand);
      }
    }
    catch (Exception e) {
    }

    // szParams is a big string, need to tokenize it..
    if (szParams != null) {
      // Splits on spaces only and honours no quoting, so a path or argument that contains a space
      // becomes several arguments. Repeated spaces yield no empty tokens.
      StringTokenizer st = new StringTokenizer(szParams, " ");
      while (st.hasMoreTokens()) {
        String szToken = st.nextToken();
        params.add(szToken);
      }

      String[] paramsList = new String[params.size()];
      for (int i = 0; i < params.size(); i++) {
        paramsList[i] = (String) params.get(i);
      }

      // Build the ExternalCommand.
      m_Command = new Command(szCommand, paramsList);
    }
    else {
      // No params in the query means the command runs with a null argument array.
      m_Command = new Command(szCommand, null);
    }

    // Do not read stderr
    m_Command.setReadStderr(false);
  }

  /**
   * Runs the command whose details are set in the constructor
   * 
   * @param results
   *          input in the form of results from evaluation of a rule and gathered
   *          by the Rule action
   * 
   * @return the results of executing the action including the data gathered
   */
  public ActionResult start(Map results, boolean isReport) {
    ActionResult aResult = new ActionResult();
    long lStartTime = 0, lEndTime = 0, lExecTime = 0, lRetCode = 0;

    // Null here covers an instance restored by deserialization, since the command field is
    // transient.
    if (m_Command != null) {
      // Get timings
      lStartTime = System.currentTimeMillis();

      // Start execution
      m_Command.startExec();
      // Wall-clock times bracket the call; the reported execution time comes from the command and
      // may differ from end minus start.
      lEndTime = System.currentTimeMillis();

      // Get Execution Time and Return code
      lExecTime = m_Command.getExecutionTimeInMs();
      lRetCode = m_Command.getReturnCode();

      // Set result data and return.
      m_Logger.info(" output for the command is " + m_Command.m_Output);
      aResult.setData("command", m_Command.getCommandToExecute());
      aResult.setExecutiontimeinms(new Long(lExecTime));
      aResult.setStarttime(new Long(lStartTime));
      aResult.setEndtime(new Long(lEndTime));
      aResult.setReturncode(new Long(lRetCode));
      // The output builds up across parseStdin calls and is cleared below, so each start reports
      // only its own run.
      aResult.setReturnString(m_Command.m_Output);

      // "NA" is treated the same as a missing value, and the device ident is left unset.
      String deviceIdent = getValueFromResult(results, "actionString");
      if (deviceIdent != null && !("NA".equals(deviceIdent))) {
        aResult.setDeviceIdent(deviceIdent);
      }

      // getting ready for the next invocation
      m_Command.m_Output = "";
    }
    else {
      m_Logger.info("No command available to run!");
    }

    return aResult;
  }

  /**
   * Stops the command, in case the command is Long and needs to be stopped
   * before it finishes execution.
   */
  public void stop() {
    if (m_Command != null)
      m_Command.stopExec();
    else
      m_Logger.info("No command available to stop!");
  }

  /**
   * Gets the time it took to run the command and return
   * 
   * @return the time in Ms as returned by the command
   */
  public long getExecTime() {
    return m_Command.getExecutionTimeInMs();
  }

  /**
   * Returns the return code from running the command
   * 
   * @return the return code as generated by the command
   */
  public int getReturnCode() {
    return m_Command.getReturnCode();
  }

  /**
   * Gets the identifier of the action as it will be used in the rules
   * definition file.
   * 
   * @return the action identifier
   */
  public String getIdent() {
    return ACTION_TYPE;
  }

  /**
   * Gets a name of the action
   * 
   * @return the action name
   */
  public String getName() {
    return ACTION_NAME;
  }

  /**
   * Returns the first non-null value for param, in the map's iteration order. Returns null if
   * results is null or no result holds it.
   */
  public String getValueFromResult(Map results, String param) {
    if (results != null) {
      Iterator it = results.values().iterator();
      while (it.hasNext()) {
        EvaluationResult eResult = (EvaluationResult) it.next();
        if (eResult != null) {
          Object o = eResult.get(param);
          if (o != null) {
            return o.toString();
          }
        }
      }
    }
    return null;
  }

  /**
   * Inner class to encompass the actual command so that it can be processed
   * separately from the action.
   */
  private class Command extends ExternalCommand {
    private Command(String cmd, String[] cmdParams) {
      super(cmd, cmdParams);
    }

    /**
     * Implementation of the command input parsing method.
     * 
     * @param line
     *          the input line to handle
     */
    public void parseStdin(String line) {
      // Adds the two characters backslash and n, not a line break, so the output also begins with
      // that prefix.
      m_Output += "\\n" + line;
    }
  }
}
