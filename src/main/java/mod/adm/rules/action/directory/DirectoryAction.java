package mod.adm.rules.action.directory;

import com.tektools.agent.policy.EvaluationResult;
import com.tektools.agent.policy.Query;
import com.tektools.agent.shared.fa.FileLocation;
import com.tektools.kernel.Core;
import com.tektools.kernel.Module;
import com.tektools.kernel.load.LoadProvider;
import com.tektools.kernel.persist.Persistor;
import com.tektools.kernel.persist.PersistorEOFException;
import com.tektools.kernel.persist.PersistorProvider;
import com.tektools.utils.StringUtils;
import com.tektools.utils.ZipUtil;
import com.tektools.utils.os.OSUtils;

import data.adm.rules.ActionResult;
import data.adm.rules.directory.DirectoryActionResult;
import data.adm.rules.directory.DirectoryDetail;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mod.adm.rules.action.ActionImpl;
import mod.adm.rules.action.directory.unix.UnixDirectoryActionHelper;
import mod.adm.rules.action.directory.win.WinDirectoryActionHelper;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * This class handles the actions for directory
 * Starts up data from the persisted bean file. 
 * Based on the type of action the directories are compressed and moved to a local or remote destination.
 * Files can also be moved or deleted.
 *  
 */
public class DirectoryAction extends ActionImpl
{


static final long serialVersionUID = -5539976454998707363L;


 /**
  * Upper bound on locations acted on in one batch within start().
  */
 private static int MAX_OBJECTS = 50;
 private static final String ACTION_TYPE = "ilm";
 
 /**
  * Static, so the logger is not serialized with the action and a deserialized action still has it.
  */
 private static Logger m_Logger = Logger.getLogger(DirectoryAction.class.getName());
 private static int COMPRESSMOVELOCAL=6;
 private static int COMPRESSMOVEREMOTE=7;
 
 /**
  * 0 means the type was missing or not recognized.
  */
 private int m_Type = 0;
 private String m_TypeStr = null;
   
 
 private FileLocation m_Destination = new FileLocation();  // Destination the directories are moved to
 private DirectoryActionHelper m_Helper = null;
 /**
  * Holds only the current batch of locations read from a bean and is cleared after each batch.
  */
 private List m_lstDirectoryLocations = new ArrayList(); // temporary list (current parse)

 private String m_Command ="iwrmed"; // Default Command is Interwoven Remove Edition.

 // Keeps a list of fileTime files that were generated during the action.
 private List m_lstFileTimeFiles = new ArrayList();
 
 // Time stamp file of the current move action.
 private String m_CurFileTimeFile = null;
 
 private static String FAMODULE = "mod.sys.fa.FileAnalysis"; //TODO this should be in some sort of system area
 
 public String getIdent()
 {
     return ACTION_TYPE;   
 }
 
public String getName() 
{
	return m_TypeStr;
}

/**
 * On platforms that are neither Unix nor "win", m_Helper stays null and every perform* call throws
 * IOException.
 */
public DirectoryAction()
{
   
    if (OSUtils.isOSUnix())
    {
        m_Helper = new UnixDirectoryActionHelper();
    }
    else if (OSUtils.isOSType("win"))
    {
        m_Helper = new WinDirectoryActionHelper();
    }
}

public DirectoryAction(FileLocation destination)
{
    // The given destination is used as is; no type or path is derived here.
    m_Destination = destination;
    if (OSUtils.isOSUnix())
    {
        m_Helper = new UnixDirectoryActionHelper();
    }
    else if (OSUtils.isOSType("win"))
    {
        m_Helper = new WinDirectoryActionHelper();
    }    
}
/*
 * Directory action task parameters:
 * "type" - compressMoveLocal | compressMoveRemote
 * 
 * If type = compressMoveRemote
 * 		"ipaddress" - location
 * 		"fstype" - file system type
 * 		"path" - <directory path>
 * 		"shareName" - share name
 * 		"command" - command to run after the move
 * 
 * If type = compressMoveLocal the destination is the module's file repository.
 * 
 * "exportName" (Solaris) or "shareName" (Windows) sets the destination share.
 * 
 */

public DirectoryAction(Query qdef)
{
        
    // Only "compressMoveLocal" and "compressMoveRemote" set m_Type. Any other value is kept only
    // as the display name.
    String szTemp = qdef.getValue("type");
	m_Logger.info("Directory Action Type : " + szTemp);
	
	if(szTemp != null)
	{
		m_TypeStr = szTemp;
		if (szTemp.equals("compressMoveLocal"))
		{
			m_Type = COMPRESSMOVELOCAL;
			m_Logger.info("Action Type String : " + m_TypeStr);
		}
		
		else if (szTemp.equals("compressMoveRemote"))
		{
			m_Type = COMPRESSMOVEREMOTE;
			m_Logger.info("Action Type String : " + m_TypeStr);
		}		
	}
	
	// For the remote type, each destination field is set only when its parameter is present;
	// otherwise the defaults stay.
	if (m_Type==COMPRESSMOVEREMOTE)
	{
		szTemp = qdef.getValue("ipaddress");
		m_Logger.info("Destination Ip : " + szTemp);
		if(szTemp != null)
	    {
	        m_Destination.setIpaddress(szTemp);
	    }
	    szTemp = qdef.getValue("fstype");
		m_Logger.info("Destination Type  : " + szTemp);
	    if(szTemp != null)
	    {
	        m_Destination.setType(szTemp);
	
	    	
	    }
	    szTemp = qdef.getValue("path");
		m_Logger.info("Destination Path : " + szTemp);
	    if(szTemp != null)
	    {
	        m_Destination.setPath(szTemp);
	        
	    }	
	    
	    szTemp = qdef.getValue("shareName");
		m_Logger.info("Destination Share Name : " + szTemp);
	    if(szTemp != null)
	    {
	        m_Destination.setShareName(szTemp);
	    }
	    szTemp = qdef.getValue("command");
		m_Logger.info("Destination Command : " + szTemp);
	    if(szTemp != null)
	    {
	        m_Command = szTemp;
	    }
	}
	
	else if (m_Type==COMPRESSMOVELOCAL)
	{
		// The local destination is the module's fileRepository option. The value "ttnull" is
		// treated as unset, leaving the destination unconfigured.
		szTemp = Module.getOption("module." + Module.getType() + "." + "fileRepository");
	    if(szTemp != null && !szTemp.equals("ttnull"))
	    {
	        m_Destination.setType("local_fs");
	        m_Destination.setPath(szTemp);
	    }    
	}
	 
	
    // This runs after the type-specific setup, so "exportName" on Unix overrides any share name
    // set above.
    if (OSUtils.isOSUnix())
    {
         
        m_Helper = new UnixDirectoryActionHelper();
        // Destination Export Details
        
        szTemp = qdef.getValue("exportName");
        if(szTemp != null)
        {
            m_Destination.setShareName(szTemp);
        }
    }
    else if (OSUtils.isOSType("win"))
    {
        m_Helper = new WinDirectoryActionHelper();
        szTemp = qdef.getValue("shareName");
        if(szTemp != null)
        {
            m_Destination.setShareName(szTemp);
        }
    }
    
}

/**
 * Start the action
 * get details of the directory 
 * perform the actions on the directories specified from the previous modules.
 */

public ActionResult start(Map results,boolean isReport)
{
    
    Vector vDirectoryDetails = new Vector();
    String daBeans = null;
    String daBean = null;
    Persistor persistor = null;
    DirectoryActionResult daResult = new DirectoryActionResult();
    // Start time is taken before any bean is read, so it covers the whole run.
    daResult.setStarttime(new Long(System.currentTimeMillis()));
    daResult.setType(m_TypeStr);
    // Per-run state is cleared so that time-stamp files from an earlier start() call do not carry
    // over.
    m_lstFileTimeFiles.clear();
    m_CurFileTimeFile = null;
    
    m_Logger.info("Starting Directory actions. Data = " + results.toString());
    
    m_Logger.info("Settings: ");
    m_Logger.info("Type = " + m_Type);
    if (m_Type == COMPRESSMOVELOCAL)
    {
    	m_Logger.info("	 Type = Compress and Move Local");
        m_Logger.info("	 Destination IpAddress =  " + m_Destination.getIpaddress());
        m_Logger.info("	 Destination Path 		=  " + m_Destination.getPath());
        m_Logger.info("	 Destination ShareName =  " + m_Destination.getShareName());
    }
    else if (m_Type == COMPRESSMOVEREMOTE)
    {
    	m_Logger.info("	 Type = Compress and Move Remote");
        m_Logger.info("	 Destination IpAddress =  " + m_Destination.getIpaddress());
        m_Logger.info("	 Destination Path 		=  " + m_Destination.getPath());
        m_Logger.info("	 Destination ShareName =  " + m_Destination.getShareName());
        
    }   
    
    EvaluationResult eResult = null;
    
    if (!results.isEmpty())
    {
        // Only the first EvaluationResult in the map is used, and its "bean" value is a
        // comma-separated list of bean file names.
        eResult = (EvaluationResult)results.values().iterator().next();        
    }
    
    daBeans = (eResult != null) ? (String)eResult.get("bean") : null;
    
    m_Logger.info("Bean File List ->" + daBeans);
        
    int nCount = 0;
    boolean bContinue = true;
    
    if (daBeans != null)
    {
    	// Beans are processed one at a time, and each bean's locations are batched independently.
    	StringTokenizer st = new StringTokenizer(daBeans, ",");
    	
    	while(st != null && st.hasMoreTokens())
    	{
            bContinue = true;   
            daBean = st.nextToken();
            	
            m_Logger.info("Opening Bean file " + daBean);
            Core core = Module.getLoader().getCore();
            PersistorProvider pp = core.getPersistorProvider();
            LoadProvider lp = core.getLoadProvider();
            // Bean files are looked up under the load record of FAMODULE, the module that wrote
            // them.
            persistor = pp.getPersistor(lp.getLoadRecord(FAMODULE), daBean, (short)2);
            if (persistor != null)
            {
                while (bContinue)
                {
                    FileLocation fLocation = null;
                    try
                    {
                        fLocation = (FileLocation)persistor.read();
                        // Locations are read one per call until null or end of file.
                        if (fLocation != null)
                        {
                            m_Logger.info("Printing the Details of File Location in : " +  fLocation.getPath());
                            m_Logger.info("Path = " + fLocation.getPath());
                            m_Logger.info("Share Name = " + fLocation.getShareName());
                            m_Logger.info("IP Address = " + fLocation.getIpaddress());
                        }
                    }
                    catch (PersistorEOFException e)
                    {
                        fLocation = null;
                        m_Logger.error(e.getMessage());
                    }
                    
                    if (fLocation == null)
                    {
                        bContinue = false;    
                    }
                    else 
                    {
                       m_lstDirectoryLocations.add(fLocation);
                       nCount++;   
                    }   
                    
                    // Flush a batch when it reaches MAX_OBJECTS locations or when the bean is
                    // exhausted. With 120 entries this runs for 50, 50 and then 20. A bean with no
                    // entries still flushes once with an empty list.
                    if (nCount >= MAX_OBJECTS || !bContinue)
                    {
                        try 
                        {
                            m_Logger.info("Taking actions on " + nCount + " directories");
                            // For any type other than the two compress-move types, no action runs
                            // and vDirectoryDetails stays empty. The bean is still drained and
                            // deleted below.
                            if (m_Type==COMPRESSMOVELOCAL)
                            {
                                vDirectoryDetails = performCompressMoveAction(m_lstDirectoryLocations, m_Destination,false);
                            }
                            else if (m_Type==COMPRESSMOVEREMOTE)
                            {
                                vDirectoryDetails = performCompressMoveAction(m_lstDirectoryLocations, m_Destination,true);
                            }                       
                            
                            daResult.addDirectoryDetails(vDirectoryDetails);
                        }
                        catch (IOException iE)
                        {
                            m_Logger.error("Unable to perform File Actions. Details -> ", iE);
                        }
                                                    
                        // Reset the batch so each location is acted on exactly once.
                        // m_lstDirectoryLocations never holds more than MAX_OBJECTS entries.
                        nCount = 0;
                        m_lstDirectoryLocations.clear();
                    }                    
                } // while - there are still locations to read
                
                // OS-specific cleanup runs once per bean, after all of its batches.
                performCleanUp();
            } // if persisitor not null
            else
            {
                m_Logger.error("Unable to find persistor " + daBean);
                
            }
        m_Logger.info("Deleting Bean persistor - " + daBean);
        if (persistor != null)
        {
            // Delete the bean whether or not it yielded any locations, so the next start() does
            // not read the same entries again.
            persistor.delete(); // delete the persistor so when we come through here next time the data won't persist
        }
        persistor  = null;
    	} // while there are MORE beans to read    	
    } // if Beans list not null
    
    return daResult;
    
}

public void stop()
{
    
}

public int getReturnCode()
{
    return 0;
}

public long getExecTime()
{
    return 0;
}

/**
 * Performs the specified moving of files.  
 * Iterates over all objects in List lstFileLocations (one by one).  The objects in the list should either be of type FileLocation 
 * or String (representing the path of the file which must be initialized).
 * These objects represent the files that should be moved to a specific destination.
 * The destination is also represented as a FileLocation object (indicating the type and location)
 * 
 * 	(List lstFileLocations, FileLocation Destination) 
 * 
 */ 
public Vector performMoveAction(List lstFileLocations, FileLocation destination, boolean bDoNoDelete) throws IOException
{
    // Each move call gets its own time-stamp file, named with the current milliseconds and
    // recorded in m_lstFileTimeFiles. It is registered before any check, so failed calls are
    // listed too.
    m_CurFileTimeFile = Module.getPath() + File.separator + "faTime" + System.currentTimeMillis();
    m_lstFileTimeFiles.add(m_CurFileTimeFile);
    
    if (lstFileLocations == null)
    {
        m_Logger.error("	 List of files to move is empty");
        throw new IOException("List of files to move is empty"); // TODO exception text
    }    
    
    // A missing destination yields one error entry per input rather than an exception. A null list
    // or an unsupported OS throws instead.
    if (destination == null)
    {
        m_Logger.error("	 Destination is empty");

        return createErrorList(lstFileLocations, "Invalid destination specified.");
    }

    if (m_Helper == null)
    {
        m_Logger.error("	 UnSupported OS");
        throw new IOException("Unsupported platform"); // TODO exception text
    }
    
    // The destination must be set up and writable before any file is touched. Either failure marks
    // every input as failed and moves nothing.
    File fDestination = m_Helper.performOSSpecificDestinationSetup(destination);
    if (fDestination == null)
    {
        m_Logger.error("	 Unable to set up the destination to move the files!");
        return createErrorList(lstFileLocations, "Unable to set up the destination folder. Please verify");
    }
    
    if (false == m_Helper.verifyPermission(fDestination))
    {
        m_Logger.error("	 Unable to access the destination to move the files!");
        return createErrorList(lstFileLocations, "Unable to access the destination folder.");
    }

    m_Logger.info("	 Moving files to destination: " + destination.retrieveName());
    
    Vector v = moveFiles(lstFileLocations, fDestination, destination, bDoNoDelete);    
    
    // The time-stamp file is cleaned up only after moveFiles returns normally.
    m_Helper.fTimeCleanUp(m_CurFileTimeFile);
    return v;
}
/**
 * Performs the specified deleting of files.  
 * Iterates over all objects in List lstFileLocations (one by one).  The objects in the list should either be of type FileLocation 
 * or String (representing the path of the file which must be initialized).
 * These objects represent the files that should be deleted.
 * 
 * 	(List lstFileLocations) 
 * 
 */ 
public Vector performDeleteAction(List lstFileLocations) throws IOException
{
    if (lstFileLocations == null)
    {
        m_Logger.error("	 List of files to delete is empty");
        throw new IOException("List of files to delete is empty"); // TODO exception text
    }    
    
    if (m_Helper == null)
    {
        m_Logger.error("	 UnSupported OS");
        throw new IOException("Unsupported platform"); // TODO exception text
    }
       
    return deleteFiles(lstFileLocations);   
} 

public void performCleanUp()
{
    m_Helper.performOSSpecificCleanup();
}


/**
 * Produces exactly one DirectoryDetail per input, at the same index. Every branch adds once, and
 * the continue paths add before skipping. Result 2 is set on success and 3 on every failure path.
 */
private Vector moveFiles(List lstSourceFiles, File fDest, FileLocation destination, boolean bDoNotDelete) throws IOException
{
    File fMovedFile = null;
    FileLocation source = null;
    Vector vRetVal = new Vector();
    String szTemp = null;
    for (int i = 0; i < lstSourceFiles.size(); i++)
    {
        DirectoryDetail fDetail = new DirectoryDetail();
        fDetail.setAction(m_TypeStr);
        Object obj = lstSourceFiles.get(i);

        if (obj instanceof FileLocation) // Initialize the source file based on the object type.
        {
        	source = (FileLocation) obj;
        }
        else if (obj instanceof String) 
        {
        	 source = new FileLocation();
             source.initialize((String)obj, false);
             m_Logger.debug("Initializing from " + obj);             
        }
        
        fDetail.setActionStartTime(source.getActionStartTime());
            
        if (source == null)
        {
            fDetail.setResult(new Integer(3));       
            fDetail.setError("Source file is null!");
            m_Logger.error("	 Source file is null");
            vRetVal.add(i,fDetail);            
        }
        else
        {
           
            m_Logger.info("	Source File details:");
            m_Logger.info("		 Type = " + source.getType());
            m_Logger.info("		 IP Address = " + source.getIpaddress());
            m_Logger.info("		 Ident = " + source.getIdent());
            m_Logger.info("		 Share = " + source.getShareName());
            m_Logger.info("		 Path = " + source.getPath());
    
            fDetail.setName(source.retrieveName()); // this is the "source" name, which is the forward slash version    
            fDetail.setIdent(source.getIdent());
            fDetail.setFsType(source.getType());
            fDetail.setIpAddress(source.getIpaddress());
            
            try 
            {
                m_Logger.info("	 Loading the source file");
                File fSource = m_Helper.performOSSpecificSetup(source);
                m_Logger.info("	 Transfer File from location - " + fSource);
               
                if (fSource == null)
                {
                    fDetail.setResult(new Integer(3));       
                    fDetail.setError("Unable to find Source File");
                    m_Logger.error("	 Unable to find Source File");
                    vRetVal.add(i,fDetail);                    
                    continue;
                }
                else if (!fSource.exists())
                {
                    fDetail.setResult(new Integer(3));       
                    fDetail.setError("Source File does not exist");
                    m_Logger.error("	 Source File does not exist");
                    vRetVal.add(i,fDetail);
                    continue;
                }                    
                else                
                {                    
                    // Now we need to maintain the directory structure of the source in the destination
                    // after we do the move to the destination, we should check the destination (fMovedFile) isto see 
                    // if it is null, and if not, we should set the detail, etc.
                    fMovedFile = moveFileMaintainDirStructure(fSource, fDest, source, bDoNotDelete);
                    
                    if (fMovedFile != null)                
                    {
                        fDetail.setResult(new Integer(2));
                        szTemp = fMovedFile.getPath();
                        // The local mount path at the front is swapped for the destination's
                        // configured name, so the reported destination shows the share rather than
                        // the local mount point.
                        szTemp = szTemp.replaceFirst(Pattern.quote(StringUtils.normalizeFileName(fDest.getPath())), Matcher.quoteReplacement(StringUtils.normalizeFileName(destination.retrieveName())));
                        m_Logger.error(szTemp);
                        fDetail.setDestination(szTemp);
                        fDetail.setActionEndTime(new Long(System.currentTimeMillis()));
                        
                        // The checkbox is shown when the source still exists after the transfer.
                        if(bDoNotDelete)
                            fDetail.setShowCheckBox(true);
                        else
                            fDetail.setShowCheckBox(false);
                    }
                    else 
                    {
                        fDetail.setResult(new Integer(3));
                        fDetail.setError("Failed to transfer file " + source.retrieveName() + " to "+ destination.retrieveName());
                        fDetail.setShowCheckBox(true);
                    }    
                }                
                
            }
            catch (IOException ioE)
            {
                m_Logger.error("Unable to transfer file. Details--> ", ioE);
                fDetail.setResult(new Integer(3));
                fDetail.setError(ioE.getMessage());   
                fDetail.setShowCheckBox(true);
            }
            vRetVal.add(i,fDetail);
        }
    }       
    m_Logger.debug("Applying file attributes");
    // File times are applied once per call, after all files have been handled.
    m_Helper.applyFileTimeNow();
    return vRetVal;
}

/**
 * Same per-index contract as moveFiles: one detail per input, 2 on success, 3 on failure. The
 * checkbox is shown when the file may still be present.
 */
private Vector deleteFiles(List lstSourceFiles) throws IOException
{
    File fSourceFile = null;    
    Vector vRetVal = new Vector();
    FileLocation source = null;
    
    for (int i = 0; i < lstSourceFiles.size(); i++)
    {
        Object obj = lstSourceFiles.get(i);
        m_Logger.info("	 Deleting file : " + obj.toString());

        if (obj instanceof FileLocation) // Initialize the source file based on the object type.
        {
            source = (FileLocation) obj;
        }
        else if (obj instanceof String) 
        {
            source = new FileLocation();
            source.initialize((String)obj, false);
        }
        
        DirectoryDetail detail = new DirectoryDetail();
       
        if (source == null)
        {
            m_Logger.error("	 Source file is null");
            detail.setResult(new Integer(3));
            detail.setError("Source file is null!");
            vRetVal.add(i,detail);
        }
        else
        {
            detail.setActionStartTime(source.getActionStartTime());
            detail.setAction(m_TypeStr);
            detail.setName(source.retrieveName()); 
            detail.setIdent(source.getIdent());
            detail.setFsType(source.getType());
            detail.setIpAddress(source.getIpaddress());            
            
            try 
            {
            	
                m_Logger.info("	 Loading the source file");
                fSourceFile = m_Helper.performOSSpecificSetup(source);
                if (fSourceFile == null || !fSourceFile.exists())
                {
                    m_Logger.error("	 Source file does not exist");
                    detail.setResult(new Integer(3));
                    detail.setError("Source File does not exist");
                    vRetVal.add(i,detail);
                }
                else
                {
                    // TODO worry about modifying the file attributes on the way out?
                	m_Logger.info("Calling FileUtils.forceDelete(" + fSourceFile.getPath() + ")");
                    FileUtils.forceDelete(fSourceFile);
                    
                    // forceDelete may return while the file still exists, so the result is judged
                    // by a second existence check. This failure carries no error text.
                    if (fSourceFile.exists())
                    {
                        detail.setResult(new Integer(3));
                        detail.setShowCheckBox(true);
                    }
                    else
                    {
                        detail.setResult(new Integer(2));
                        detail.setActionEndTime(new Long(System.currentTimeMillis()));
                        detail.setShowCheckBox(false);                        
                    }
                    
                    vRetVal.add(i,detail);
                }
            }
            catch (IOException ioE)
            {
                detail.setResult(new Integer(3));        
                detail.setShowCheckBox(true);
                detail.setError("Unable to delete file "+ ioE.getMessage());
                m_Logger.error("	 Unable to delete file. Details " + ioE.getMessage());
                vRetVal.add(i,detail);               
            }
        }
    }        
    return vRetVal;
}
/**
 * The given file is moved to the given destination (fDest).  Even though the given source file is an "absolute" path, 
 * we just want to maintain the directory structure of the file, NOT the "declared" or "known" path that may exist in the part of the supplied source File object which is not
 * part of the actual path, such as in the case where we have a source/path source location such as /tmp/mydir.
 * Therefore, we look for the source location's "path" element (which might be /tmp/mydir), then remove it from the path of the source file. Then we append the remainder of the path to the destination folder setup. 
 * 
 * NOTE: We expect that the given source file and destination folder have already been initialized properly, prior to being passed into this method.
 * This is of course dependent on the OS, so the DirectoryActionHelper (think - OS) should have been called to do this initialization.
 */
private File moveFileMaintainDirStructure(File file,File dest, FileLocation sourceLoc, boolean bDoNotDelete) throws IOException
{
    String szDestination = null;
    File fDestination = null;
    
    if (file == null || dest == null || sourceLoc == null) // sanity checks
    {
        m_Logger.error("	 Cannot move file invalid parameters");
        return null;
    }
   
    szDestination = m_Helper.getDirStructurePathFor(file, dest, sourceLoc);
    
    m_Logger.info("	 Physical Location of source file =  " + file.getPath());
    m_Logger.info("	 Physical Location of destination =  " + szDestination);
    
     fDestination = new File(szDestination);
     

        try 
        {   
            // The copy comes first so that the source is deleted only after a successful copy. A
            // failed copy throws before anything is removed.
            FileUtils.copyFileToDirectory(file, fDestination);
            
            if (!bDoNotDelete) {
            	FileUtils.forceDelete(file);
            }
            // Returns the directory the file was copied into, not the copied file. Callers report
            // that directory path.
            return fDestination;            
        }
        catch (IOException ie)
        {
            throw ie;
        }           
}

public String getTypeStr() {
	return m_TypeStr;
}


public void setTypeStr(String typeStr) {
	m_TypeStr = typeStr;
}

/**
 * Builds one failed entry per input, in input order, all with the same error text and the checkbox
 * shown. Nothing on disk is touched.
 */
private Vector createErrorList(List lstSourceFiles, String error)
{
    FileLocation source = null;
    Vector vRetVal = new Vector();
    for (int i = 0; i < lstSourceFiles.size(); i++)
    {
        DirectoryDetail fDetail = new DirectoryDetail();
        fDetail.setAction(m_TypeStr);
        Object obj = lstSourceFiles.get(i);

        if (obj instanceof FileLocation) // Initialize the source file based on the object type.
        {
            source = (FileLocation) obj;
        }
        else if (obj instanceof String) 
        {
             source = new FileLocation();
             source.initialize((String)obj, false);
             m_Logger.debug("Initializing from " + obj);             
        }
        
        fDetail.setActionStartTime(source.getActionStartTime());
            
        fDetail.setResult(new Integer(3));       
        fDetail.setError(error);
        fDetail.setName(source.retrieveName()); // this is the "source" name, which is the forward slash version    
        fDetail.setIdent(source.getIdent());
        fDetail.setFsType(source.getType());
        fDetail.setIpAddress(source.getIpaddress());
        fDetail.setShowCheckBox(true);

        vRetVal.add(fDetail);
    }
    
    return vRetVal;

}

/**
 * Performs the compression followed by move action on the various Directories.
 *  
 */ 
public Vector performCompressMoveAction(List lstDirectoryLocations, FileLocation destination, boolean IsCopy) throws IOException
{
    if (destination == null)
    {
        m_Logger.error("	 Destination is empty");

        return createErrorList(lstDirectoryLocations, "Invalid destination specified.");
    }

    if (m_Helper == null)
    {
        m_Logger.error("	 UnSupported OS");
        throw new IOException("Unsupported platform"); 
    }
    
    File fDestination = m_Helper.performOSSpecificDestinationSetup(destination);
    if (fDestination == null)
    {
        m_Logger.error("	 Unable to set up the destination to move the files!");
        return createErrorList(lstDirectoryLocations, "Unable to set up the destination folder. Please verify");
    }
    
    if (false == m_Helper.verifyPermission(fDestination))
    {
        m_Logger.error("	 Unable to access the destination to move the files!");
        return createErrorList(lstDirectoryLocations, "Unable to access the destination folder.");
    }

    m_Logger.info("	 Compressing and moving directories to destination: " + destination.retrieveName());
    
    return compressMoveDirectories(lstDirectoryLocations, fDestination, destination, true);
}

/**
 * A null list yields an empty result. Otherwise one detail is added per input at its own index, as
 * in moveFiles.
 */
private Vector compressMoveDirectories(List lstDirectoryLocations, File fDest, FileLocation destination, boolean bDoNotDelete) throws IOException
{
    File fMovedFile = null;
    FileLocation source = null;
    Vector vRetVal = new Vector();
    String szTemp = null;
    if(lstDirectoryLocations != null)
    {
    	int listSize = lstDirectoryLocations.size();
    	for (int i = 0; i < listSize; i++)
    	{
	        DirectoryDetail dirDetail = new DirectoryDetail();
	        dirDetail.setAction(m_TypeStr);
	        Object obj = lstDirectoryLocations.get(i); 

	        if (obj instanceof FileLocation) // Initialize the source file based on the object type.
	        {
	        	source = (FileLocation) obj;
	        }
	        else if (obj instanceof String) 
	        {
	        	 source = new FileLocation();
	             source.initialize((String)obj, false);
	             m_Logger.debug("Initializing from " + obj);             
	        }
	        
	        dirDetail.setActionStartTime(source.getActionStartTime());
            
	        if (source == null)
	        {
	        	dirDetail.setResult(new Integer(3));       
	            dirDetail.setError("Source file is null!");
	            m_Logger.error("	 Source file is null");
	            vRetVal.add(i,dirDetail);            
	        }
	        else
	        {
	            m_Logger.info("	Source File details:");
	            m_Logger.info("		 Type = " + source.getType());
	            m_Logger.info("		 IP Address = " + source.getIpaddress());
	            m_Logger.info("		 Ident = " + source.getIdent());
	            m_Logger.info("		 Share = " + source.getShareName());
	            m_Logger.info("		 Path = " + source.getPath());
	    
	            dirDetail.setName(source.retrieveName()); // this is the "source" name, which is the forward slash version    
	            dirDetail.setIdent(source.getIdent());
	            dirDetail.setFsType(source.getType());
	            dirDetail.setIpAddress(source.getIpaddress());
	            
	            try 
	            {
	                m_Logger.info("	 Loading the source file");
	                File fSource = m_Helper.performOSSpecificSetup(source);
	                m_Logger.info("	 Compress and Transfer File from location - " + fSource);
	               
	                if (fSource == null)
	                {
	                    dirDetail.setResult(new Integer(3));       
	                    dirDetail.setError("Unable to find Source File");
	                    m_Logger.error("	 Unable to find Source File");
	                    vRetVal.add(i,dirDetail);                    
	                    continue;
	                }
	                else if (!fSource.exists())
	                {
	                	dirDetail.setResult(new Integer(3));       
	                    dirDetail.setError("Source File does not exist");
	                    m_Logger.error("	 Source File does not exist");
	                    vRetVal.add(i,dirDetail);
	                    continue;
	                }                    
	                else                
	                {    
	                	File tempSource = new File(fSource.getPath());
	                	// The zip is created next to the directory and named after it with ".zip"
	                	// appended.
	                	String compressFileName = tempSource.getName() + ".zip";
	                	String compressFilePath = null;
	                	// Avoid a doubled separator when the parent is a root. Parent "C:\" gives
	                	// "C:\logs.zip", and parent "/data" gives "/data/logs.zip".
	                	if(tempSource.getParent().endsWith("\\") || tempSource.getParent().endsWith("/"))
	                		compressFilePath = tempSource.getParent() + compressFileName;
	                	else
	                		compressFilePath = tempSource.getParent() + File.separatorChar + compressFileName ;
	                	
	                	m_Logger.info("Zip File Details : ");
	                	m_Logger.info("Source Path : " + tempSource.getPath());
	                	m_Logger.info("Source Parent : " + tempSource.getParent());
	                	m_Logger.info("Zip File Name : " + compressFileName);
	                	m_Logger.info("Zip File Path : " + compressFilePath);
	                	
	                	boolean isCompressed = false;
	                	// Any failure to zip is reported as a failed entry and nothing is moved.
	                	isCompressed = ZipUtil.zipDirectory(fSource.getPath(), compressFilePath);
	                	if(isCompressed)
	                	{
	                		m_Logger.info("Directory " + fSource.getPath() + " is Compressed Successfully.");
	                		bDoNotDelete = false;
	                		// The zip sits beside the directory, so the source path moves up one
	                		// level for the relative-path calculation. For example, /data/logs
	                		// becomes /data, and /data/logs.zip lands at the destination root.
	                		// This changes the FileLocation held in the caller's list.
	                		source.setPath((new File (source.getPath())).getParent());
	                		m_Logger.info("Destination Location is set to its parent : " + source.getPath());
	                		fMovedFile = moveFileMaintainDirStructure(new File(compressFilePath),fDest, source, bDoNotDelete);
	                        
	                        if (fMovedFile != null)                
	                        {
	        					if ( m_Command.equals("iwrmed") )
	        					{
	        					}
	        					
	                            dirDetail.setResult(new Integer(2));
	                            szTemp = fMovedFile.getPath();
	                            szTemp = szTemp.replaceFirst(Pattern.quote(StringUtils.normalizeFileName(fDest.getPath())), Matcher.quoteReplacement(StringUtils.normalizeFileName(destination.retrieveName())));
	                            m_Logger.error(szTemp);
	                            dirDetail.setDestination(szTemp);
	                            m_Logger.info("File is Compressed and moved Succesfully to " + szTemp);
	                            dirDetail.setActionEndTime(new Long(System.currentTimeMillis()));
	                            
	                            // After a successful compress-move, bDoNotDelete is always false
	                            // here, so the checkbox is hidden.
	                            if(bDoNotDelete)
	                            	dirDetail.setShowCheckBox(true);
	                            else
	                            	dirDetail.setShowCheckBox(false);
	                        }
	                        else 
	                        {
	                        	dirDetail.setResult(new Integer(3));
	                            dirDetail.setError("Failed to transfer directory " + source.retrieveName() + " to "+ destination.retrieveName());
	                            dirDetail.setShowCheckBox(true);
	                        }    
	                	}
	                	else
	                	{
	                		dirDetail.setResult(new Integer(3));
                            dirDetail.setError("Failed to compress the directory " + source.retrieveName() + " to "+ destination.retrieveName());
                            dirDetail.setShowCheckBox(true);
	                	}
	                }                
	                
	            }
	            catch (IOException ioE)
	            {
	                m_Logger.error("Unable to transfer Directory Details--> ", ioE);
	                dirDetail.setResult(new Integer(3));
	                dirDetail.setError(ioE.getMessage());   
	                dirDetail.setShowCheckBox(true);
	            }
	            vRetVal.add(i,dirDetail);
	        }
	    }
    }
    m_Logger.debug("Applying file attributes");
    for(int i=0; i < vRetVal.size();i++)
    {
    	DirectoryDetail temp = (DirectoryDetail)vRetVal.get(i);
    	m_Logger.info("Directory Detail Result for the action : ");
    	m_Logger.info("Name = " + temp.getName());
    	m_Logger.info("Result = " + temp.getResult());
    	m_Logger.info("Destination = " + temp.getDestination());
    	m_Logger.info("Error = " + temp.getError());
    }
    
    return vRetVal;
}

/**
 * Precondition: Path contains both "main" and "EDITION". For "/iw/main/br/EDITION/ed1", the branch
 * is "main/br" and the edition is "ed1". This only logs and returns true.
 */
private boolean deleteInterWoven(String Path)
{
	boolean retValue = true;
	// EditionIndex - 1 drops the separator in front of "EDITION".
	int EditionIndex = Path.indexOf("EDITION");
	String BranchPath = Path.substring(Path.indexOf("main"), EditionIndex -1);
	String Edition = Path.substring(EditionIndex + "EDITION/".length()); 
	
	m_Logger.info("InterWoven Deletion :iwrmed " + BranchPath + " " + Edition);
	
	return retValue;
}


}
