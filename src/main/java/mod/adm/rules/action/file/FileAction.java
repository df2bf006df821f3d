/*
 * Runs a file action: it moves, copies or deletes the files listed in file-analysis persistors and
 * reports one FileDetail per file inside a single FileActionResult. The type, destination and
 * share name come from a Query at construction, and local moves and copies point at the module's
 * configured file repository. start reads FileLocation records from each named persistor in
 * batches of up to MAX_OBJECTS, passes each batch to performMoveAction or performDeleteAction,
 * then cleans up and deletes the persistor. Path resolution, permission checks, the target folder
 * layout and file-time handling are delegated to a Unix or Windows FileActionHelper, chosen by the
 * running OS. Moves and copies share one code path and differ only in whether the source is
 * deleted after a successful copy.
 */
package mod.adm.rules.action.file;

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
import com.tektools.utils.os.OSUtils;

import data.adm.rules.ActionResult;
import data.adm.rules.file.FileActionResult;
import data.adm.rules.file.FileDetail;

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
import mod.adm.rules.action.file.unix.UnixFileActionHelper;
import mod.adm.rules.action.file.win.WinFileActionHelper;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * 
 * The file action is a general purpose action 
 * for handling files.
 * 
 */
public class FileAction extends ActionImpl 
{

    static final long serialVersionUID = 940734325164195396L;
    /**
     * Batch size: start acts each time 50 locations have been read, and acts again on the
     * remainder when the persistor runs out.
     */
    private static int MAX_OBJECTS = 50;
    private static final String ACTION_TYPE = "ilm";
    private static Logger m_Logger = Logger.getLogger(FileAction.class.getName());

    /* 
     * list of supported operations 
     */
    private static int MOVELOCAL        = 0x01;
    private static int MOVEREMOTE       = 0x02;
    private static int DELETE           = 0x03;
    private static int COPYLOCAL        = 0x04;
    private static int COPYREMOTE       = 0x05;
    
    /**
     * Holds one of the operation codes above. It stays 0x00 when the query type is missing or
     * unrecognized, and then none of the action branches in start runs for a batch.
     */
    private int m_Type                  = 0x00;
    private String m_TypeStr            = null;
    /**
     * Starts as an empty location so the Query constructor can fill in its fields. The
     * one-argument constructor replaces it with the caller's object.
     */
    private FileLocation m_Destination  = new FileLocation();
    /**
     * Stays null on an OS that is neither Unix nor Windows. In that case performMoveAction and
     * performDeleteAction throw IOException.
     */
    private FileActionHelper m_Helper = null;  
    /**
     * The batch in progress, cleared after every action run. start only adds FileLocation objects,
     * but the per-file methods also accept strings and parse them with FileLocation.initialize.
     */
    private List m_lstFileLocations = new ArrayList();   
    /**
     * Collects every time-file name created by performMoveAction during one start call. It is
     * cleared at the beginning of each run.
     */
    private List m_lstFileTimeFiles = new ArrayList();   
    /**
     * The time-file path for the current batch. It is passed to the helper's
     * initializeFTimePreserver and fTimeCleanUp calls.
     */
    private String m_CurFileTimeFile = null;
    /**
     * The load record under which start looks up the persistors named in the bean list.
     */
    private static String FAMODULE = "mod.sys.fa.FileAnalysis";
    
    @Override
    public String getIdent() {
        return ACTION_TYPE;
    }

    /**
     * The helper is chosen by OS, with Unix tested first.
     */
    public FileAction()
    {
        if( OSUtils.isOSUnix())
        {
           m_Helper = new UnixFileActionHelper();
        }
        else if( OSUtils.isOSType("win") )
        {
           m_Helper = new WinFileActionHelper();
        }
    }
    
    public FileAction(FileLocation destination)
    {
        m_Destination = destination;     
        if( OSUtils.isOSUnix())
        {
           m_Helper = new UnixFileActionHelper();
        }
        else if( OSUtils.isOSType("win") )
        {
           m_Helper = new WinFileActionHelper();
        }      
    }
    
    public FileAction( Query qdef)
    {
        // The type string is matched case-sensitively against five names. The raw string is kept
        // for reporting even when it matches none of them.
        String szTemp = qdef.getValue("type");
        if(szTemp != null )
        {  
            m_TypeStr = szTemp;
            if( szTemp.equals("moveLocal") )
            {
                m_Type = MOVELOCAL;
            } 
            else if (szTemp.equals("moveRemote"))
            {
                m_Type = MOVEREMOTE;
            }
            else if (szTemp.equals("delete"))
            {
                m_Type = DELETE;
            }
            else if (szTemp.equals("copyLocal"))
            {
                m_Type = COPYLOCAL;
            }
            else if (szTemp.equals("copyRemote"))
            {
                m_Type = COPYREMOTE;
            }         
        }
        
        // Remote destinations take the IP, file-system type and path from the query. A missing key
        // leaves that field unset.
        if( (m_Type == MOVEREMOTE) || (m_Type == COPYREMOTE) )
        {
            szTemp = qdef.getValue("ipaddress");
            if(szTemp != null )
            {
                m_Destination.setIpaddress( szTemp );
            }        
            szTemp = qdef.getValue("fstype");
            if(szTemp != null )
            {
                m_Destination.setType( szTemp );
            }        
            szTemp = qdef.getValue("path");
            if(szTemp != null )
            {
                m_Destination.setPath( szTemp );
            }            
        }
        else if( (m_Type == MOVELOCAL) || (m_Type == COPYLOCAL) )
        {
            // destination is the TT File repository- get the absolute path for this repository
            szTemp = Module.getOption("module."+ Module.getType()+
                    "."+ "fileRepository");
            // A missing option or the value ttnull leaves the destination's type and path unset.
            if( (szTemp != null) && (szTemp.equals("ttnull") == false) )
            {
                m_Destination.setType("local_fs");
                m_Destination.setPath(szTemp);
            }            
        }
        
        // The share key differs between Unix and Windows: "exportName" versus "shareName".
        if (OSUtils.isOSUnix())        
        {
            // The share name is read for every operation type, including delete and local actions.
            m_Helper = new UnixFileActionHelper() ;
            szTemp = qdef.getValue("exportName");
            if(szTemp != null )
            {
                m_Destination.setShareName( szTemp );
            }        
        }
        else if (OSUtils.isOSType("win"))
        {
            m_Helper = new WinFileActionHelper();
            szTemp = qdef.getValue("shareName");
            if(szTemp != null )
            {
                m_Destination.setShareName( szTemp );
            }
        }
    }
     
    
    @Override
    public ActionResult start( Map results, boolean isReport )
    {
    	
    	Vector vFileDetails = null;
    	Persistor persistor = null;
    	FileActionResult faResult = new FileActionResult();
    	// The start time is stamped once for the whole run, not once per persistor or batch.
    	faResult.setStarttime(new Long(System.currentTimeMillis()));
    	faResult.setType(m_TypeStr);

    	// Per-run state is reset, so time files from an earlier call are not carried into this
    	// one.
    	m_lstFileTimeFiles.clear();
        m_CurFileTimeFile = null;
        m_Logger.info("Starting ILM actions. Data = " + results.toString());
        m_Logger.info("Settings: " );
        if( m_Type == MOVEREMOTE )
        {
            m_Logger.info("\t Type = Move Files to a central repository");
            m_Logger.info("\t Destination IpAddress =  " + m_Destination.getIpaddress());
            m_Logger.info("\t Destination Path \t\t=  " + m_Destination.getPath());
            m_Logger.info("\t Destination ShareName =  " + m_Destination.getShareName());
        }
        else if ( m_Type == MOVELOCAL )
        {
            m_Logger.info("\t Type = Move Files to a local repository");            
            m_Logger.info("\t Destination IpAddress =  " + m_Destination.getIpaddress());
            m_Logger.info("\t Destination Path \t\t=  " + m_Destination.getPath());
            m_Logger.info("\t Destination ShareName =  " + m_Destination.getShareName());
        }
        else if ( m_Type == COPYLOCAL )
        {
            m_Logger.info("\t Type = Copy Files to a local repository");   
            m_Logger.info("\t Destination IpAddress =  " + m_Destination.getIpaddress());
            m_Logger.info("\t Destination Path \t\t=  " + m_Destination.getPath());
            m_Logger.info("\t Destination ShareName =  " + m_Destination.getShareName());
        }
        else if ( m_Type == COPYREMOTE )
        {
            m_Logger.info("\t Type = Copy Files to a central repository");                
            m_Logger.info("\t Destination IpAddress =  " + m_Destination.getIpaddress());
            m_Logger.info("\t Destination Path \t\t=  " + m_Destination.getPath());
            m_Logger.info("\t Destination ShareName =  " + m_Destination.getShareName());
        }
        else if ( m_Type  == DELETE )
        { 
            m_Logger.info("\t Type = Delete Files");
        }
            
        /* Get list of files */
        EvaluationResult eResult = null;
        // Only the first evaluation result from the map's iterator is used. With an empty map, no
        // bean list is found and the result comes back with no file details added.
        if( !results.isEmpty()) 
        {
            eResult = (EvaluationResult) results.values().iterator().next();          
        }
        // The bean entry is a comma-separated list of persistor names. For example, a,b opens
        // persistor a and then persistor b.
        String faBeans = (eResult != null) ? (String) eResult.get("bean") : null;
        m_Logger.info("Bean File List ->" + faBeans);
        String faBean = null;

        int nCount = 0;

        boolean bContinue = true;
         
        if( faBeans != null )
        {
            StringTokenizer st = new StringTokenizer(faBeans, ",");
            while( (st != null) && 
                    st.hasMoreTokens() )
            {
            	
                bContinue = true;
                faBean = st.nextToken();
                m_Logger.info("Opening Bean file " + faBean);
                Core core = Module.getLoader().getCore();
                PersistorProvider pp = core.getPersistorProvider();
                LoadProvider lp = core.getLoadProvider();
                // Each name is opened through the core's persistor provider under the FAMODULE
                // load record. A null persistor is logged and skipped.
                persistor = pp.getPersistor(lp.getLoadRecord( FAMODULE),
                                            faBean, 
                                            (short) 2);
                    if( persistor != null )
                    {
                        // Records are read until read returns null or throws
                        // PersistorEOFException. Either one ends the loop, but only after a final
                        // flush of the pending batch.
                        while (bContinue)
                        {
                            FileLocation fLocation = null; 
                            try
                            {
                                fLocation = (FileLocation) persistor.read();
                            } catch(PersistorEOFException e)
                            {
                                fLocation = null;
                                m_Logger.error(e.getMessage());
                            }
                            
                            if(fLocation == null)
                            {
                                bContinue = false;
                            }
                            else
                            {
                                m_lstFileLocations.add(fLocation);
                                nCount++;
                            }
                            
                            // Reading continues until the batch holds MAX_OBJECTS records or input
                            // ends. Example: 120 records give batches of 50, 50 and 20, and
                            // exactly 100 records give 50, 50 and then an empty batch at end of
                            // input.
                            if( (nCount < MAX_OBJECTS) && (bContinue == true) )
                            {
                                continue;
                            }
                            try
                            {
                                m_Logger.info("Taking actions on " + nCount + " files" );
                                // Copies take the move path with the no-delete flag set.
                                if ( (m_Type == MOVELOCAL) || (m_Type == MOVEREMOTE) )
                                {
                                    vFileDetails = performMoveAction(m_lstFileLocations, m_Destination, false);
                                }
                                else if ( (m_Type == COPYLOCAL) || (m_Type == COPYREMOTE)  )
                                {
                                    vFileDetails = performMoveAction(m_lstFileLocations, m_Destination, true);
                                }
                                else if ( m_Type  == DELETE )
                                {                   
                                    vFileDetails = performDeleteAction(m_lstFileLocations);
                                }
                                faResult.addFileDetails(vFileDetails);
                            }
                            catch (IOException iE)
                            {
                               // The failure is logged, and later batches from the same persistor
                               // are still read and processed.
                               m_Logger.error("Unable to perform File Actions. Details -> ", iE);
                            }                                    
                            // The counter and list are reset whether or not the action succeeded,
                            // so the next batch starts empty.
                            nCount = 0;
                            m_lstFileLocations.clear();
                        }
                        // OS cleanup runs once per persistor, after its last batch.
                        performCleanUp();
                    }
                    else
                    {
                    	m_Logger.error("Unable to find persistor " + faBean);
                    }
                // The persistor is deleted after processing even when some of its batches failed.
                m_Logger.info("Deleting Bean persistor - " +faBean );
                if( persistor != null )
                {
                    persistor.delete();
                }
                persistor = null;
            }            
        }        
        return faResult;
    }

    @Override
    public void stop()
    {
        
    }

    /**
     * Returns a fixed value, and getExecTime does the same; this action records no return code or
     * execution time.
     */
    public int getReturnCode()
    {
        return 0;
    }

    public long getExecTime()
    {
        return 0;
    }

    /**
     * Resolves and checks the destination once for the whole batch, then delegates to moveFiles; a
     * true bDoNoDelete keeps the sources, which makes the operation a copy. A null list or a
     * missing helper throws. A destination that is null, cannot be set up or cannot be accessed
     * instead returns one error detail per file, so the batch is still reported.
     */
    public Vector performMoveAction(List lstFileLocations, FileLocation destination, boolean bDoNoDelete) throws IOException
    {
        /* 
         * Preserve time variable
         */
        m_CurFileTimeFile = Module.getPath() + File.separator + "faTime" + System.currentTimeMillis();
        // The time-file name is made unique per batch by the current millisecond. It is recorded
        // before any validation, so it is listed even when the batch then fails.
        m_lstFileTimeFiles.add(m_CurFileTimeFile);

        /* Make sure input params are valid */
        if( lstFileLocations == null )
        {
            m_Logger.error("\t List of files to move is empty");
            throw new IOException("List of files to move is empty");
        }
        
        if( destination == null )
        {
            m_Logger.error("\t Destination is empty");
            return createErrorList(lstFileLocations, "Invalid destination specified.");
        }

        if( m_Helper == null )
        {
            m_Logger.error("\t UnSupported OS");
            throw new IOException("Unsupported platform");    
        }
        
        // Perform OS specific set up for the destination
        File fDestination = m_Helper.performOSSpecificDestinationSetup(destination);        
        // performOSSpecificDestinationSetup can itself throw IOException, which reaches start and
        // is logged there.
        if( fDestination == null)
        {
            m_Logger.error("\t Unable to set up the destination to move the files!");
            return createErrorList(lstFileLocations, "Unable to set up the destination folder. Please verify");
        }
        
        if( false == m_Helper.verifyPermission(fDestination) )
        {
            m_Logger.error("\t Unable to access the destination to move the files!");
            return createErrorList(lstFileLocations, "Unable to access the destination folder.");
        }

        m_Logger.info("\t Moving files to destination: " + destination.retrieveName()  );
        // Perform the move.
        Vector v = moveFiles( lstFileLocations, fDestination, destination, bDoNoDelete);
        /*
         * Cleanup 
         */
        m_Helper.fTimeCleanUp(m_CurFileTimeFile);
        // fTimeCleanUp runs only when moveFiles returns normally; an exception thrown from
        // moveFiles skips it.
        return v;
    }
    
    /**
     * Checks only the list and the helper. Each file's own failure is recorded in its detail
     * instead of being thrown.
     */
    public Vector performDeleteAction( List lstFileLocations ) throws IOException
    {
        
        /* Make sure input params are valid */
        if( lstFileLocations == null )
        {
            m_Logger.error("\t List of files to delete is empty");
            throw new IOException("List of files to delete is empty");
        }   
        
        if( m_Helper == null )
        {
            m_Logger.error("\t UnSupported OS");
            throw new IOException("Unsupported platform");    
        }
        
        return deleteFiles(lstFileLocations);
                                                                                              
    }
    
    /**
     * Delegates to the helper; start calls it once per opened persistor.
     */
    public void performCleanUp()
    {
        m_Helper.performOSSpecificCleanup();
    }


    /**
     * Produces one FileDetail per input, stored at the input's index so the results line up with
     * the list. The helper's time preserver is initialized before the loop and applied once after
     * it, so all files in the batch get their times restored in one pass. Per-file IOExceptions
     * are caught and recorded, so one bad file does not stop the rest.
     */
    private Vector moveFiles(List lstSourceFiles, File fDest, FileLocation destination, boolean bDoNotDelete) throws IOException
    {
        File fSource        = null;
        File fMovedFile     = null;
        FileLocation source = null;
        Vector vRetVal      = new Vector();      
        String szTemp       = null;

        /*
         * Initialize the file time preserver
         */
        m_Logger.debug("Initializing File Time preserver");
        m_Helper.initializeFTimePreserver(m_CurFileTimeFile);

        // for each file move it 
        for( int i = 0; i< lstSourceFiles.size(); i++)
        {
            FileDetail fDetail = new FileDetail();
            fDetail.setAction(m_TypeStr);
            Object obj = lstSourceFiles.get(i);
            // An entry can be a FileLocation object or a string that FileLocation.initialize
            // parses.
            if(obj instanceof FileLocation )
            {
                source = (FileLocation) obj;
            }
            else if( obj instanceof String )
            {
                source = new FileLocation();
                source.initialize((String)obj, false);
                m_Logger.debug("Initializing from " + obj);
            }
            
            fDetail.setActionStartTime(source.getActionStartTime());
            
            if(source == null)
            {
				fDetail.setResult(Integer.valueOf(3));
				fDetail.setError( "Source file is null!");
                m_Logger.error("\t Source file is null");
				vRetVal.add(i, fDetail);
				continue;
            }
            /*
             * log stuff
             */
            m_Logger.info("\tSource File details:");
            m_Logger.info("\t\t Type = " + source.getType() );
            m_Logger.info("\t\t IP Address = " + source.getIpaddress());
            m_Logger.info("\t\t Ident = " + source.getIdent());
            m_Logger.info("\t\t Share = " + source.getShareName());
            m_Logger.info("\t\t Path = " + source.getPath());

            fDetail.setName(source.retrieveName());
            fDetail.setIdent(source.getIdent());
            fDetail.setFsType(source.getType());
            fDetail.setIpAddress(source.getIpaddress());
            fDetail.setRemoteShareDeviceId(source.getRemoteShareDeviceId());
            
            try
            {
                m_Logger.info("\t Loading the source file");
                // The helper maps the location to a local or network File. A null result or a
                // missing file is recorded with result 3, and the loop moves on to the next entry.
                fSource = m_Helper.performOSSpecificSetup(source);
                m_Logger.info("\t Transfer File from location - " +fSource);
                
                if( fSource == null)
                 {
                     fDetail.setResult(Integer.valueOf(3));
                     fDetail.setError( "Unable to find Source File");
                     m_Logger.error("\t Unable to find Source File");
                     vRetVal.add(i, fDetail );
                     continue;
                 }
                 if( !fSource.exists() )
                 {
                     fDetail.setResult(Integer.valueOf(3));
                     fDetail.setError( "Source File does not exist");
                     m_Logger.error("\t Source File does not exist");
                     vRetVal.add(i, fDetail );
                     continue;
                 }                        
                 /* Move the File */                       
                 fMovedFile = moveFileMaintainDirStructure(fSource, fDest, source, bDoNotDelete);
                 // The returned File is the destination folder, not the copied file, so the
                 // reported destination is a directory path.
                 if( fMovedFile != null )
                 {
                     fDetail.setResult(Integer.valueOf(2));
                     szTemp = fMovedFile.getPath();
                     // Swaps the physical root for the destination's display name. Pattern.quote
                     // and quoteReplacement keep backslashes and $ in Windows paths literal.
                     // Example: root \\<ip>\repo and result \\<ip>\repo\<ip>\C_\x become
                     // <name>\<ip>\C_\x; if the normalized root does not occur, the path stays
                     // unchanged.
                     szTemp = szTemp.replaceFirst(
					 			 Pattern.quote(StringUtils.normalizeFileName(fDest.getPath())), 
					 		     Matcher.quoteReplacement(StringUtils.normalizeFileName(destination.retrieveName())));
                     m_Logger.error(szTemp);
                     fDetail.setDestination(szTemp);
                     fDetail.setActionEndTime(new Long(System.currentTimeMillis()));
                     // Successful copies show the check box and successful moves do not. Failed
                     // transfers below set it as well.
                     if( bDoNotDelete )
                     {
                         fDetail.setShowCheckBox(true);
                     }
                     else
                     {
                         fDetail.setShowCheckBox(false);
                     }
                 }
                 else
                 {
                     fDetail.setResult(Integer.valueOf(3));
                     fDetail.setError( "Failed to transfer file " + source.retrieveName() + " to " + destination.retrieveName());
                     fDetail.setShowCheckBox(true); 
                 }
            }
            catch (IOException ioE)
            {
               m_Logger.error("Unable to transfer file. Details--> " , ioE);
               fDetail.setResult(Integer.valueOf(3));    
               fDetail.setError( ioE.getMessage());
               fDetail.setShowCheckBox(true); 
            }
            // This line adds the detail after a success, a failed transfer or a caught exception.
            // The earlier failure paths add their own detail and skip this line through continue.
            vRetVal.add( i, fDetail);
        }

        /*
         * Set the file time
         */
        m_Logger.debug("Applying file attributes");
        // Applied once after all files are handled, matching the initialization before the loop.
        m_Helper.applyFileTimeNow();  
        return vRetVal;
    }

    /**
     * Produces one FileDetail per input at the input's index: result 2 marks a confirmed deletion
     * and 3 marks any failure. forceDelete throws IOException when it cannot delete, and that
     * exception is caught per file so the remaining files are still processed.
     */
    private Vector deleteFiles(List lstSourceFiles ) throws IOException
    {        
        File fSourceFile    = null;
        Vector vRetVal      = new Vector();
        FileLocation source = null;
        
        // for each file delete it 
        for( int i = 0; i< lstSourceFiles.size(); i++)
        {   
            Object obj = lstSourceFiles.get(i);
            m_Logger.info("\t Deleting file : " + obj.toString());
            if(obj instanceof FileLocation )
            {
                source = (FileLocation) obj;
            }
            else if( obj instanceof String )
            {
                source = new FileLocation();
                source.initialize((String)obj, false);
            }
            
            FileDetail fileDetail = new FileDetail();
            if(source == null)
            {
				m_Logger.error("\t Source file is null");
				fileDetail.setResult(Integer.valueOf(3));
				fileDetail.setError( "Source file is null!");
				vRetVal.add(i, fileDetail);
                continue;
            }
            fileDetail.setActionStartTime(source.getActionStartTime());
            fileDetail.setAction(m_TypeStr);
            fileDetail.setName(source.retrieveName());
            fileDetail.setIdent(source.getIdent());
            fileDetail.setFsType(source.getType());
            fileDetail.setIpAddress(source.getIpaddress());
            fileDetail.setRemoteShareDeviceId(source.getRemoteShareDeviceId());
            try
            {
                m_Logger.info("\t Loading the source file");
                fSourceFile = m_Helper.performOSSpecificSetup(source);
                if( fSourceFile == null || !fSourceFile.exists() )
                {
                    m_Logger.error("\t Source file does not exist");
                    fileDetail.setResult(Integer.valueOf(3));
                    fileDetail.setError( "Source File does not exist");
                    vRetVal.add(i, fileDetail);
                }
                else
                {
                    // Delete the file
                    m_Logger.info("Calling FileUtils.forceDelete(" + fSourceFile.getPath() +")");
                    FileUtils.forceDelete 
                    (fSourceFile);
                    // Existence is checked again after forceDelete. A file that is still present
                    // is reported with result 3 and no error text.
                    if( fSourceFile.exists() )
                    {
                        fileDetail.setResult(Integer.valueOf(3));
                        fileDetail.setShowCheckBox(true);
                    }
                    else
                    {
                        fileDetail.setResult(Integer.valueOf(2));
                        fileDetail.setActionEndTime(new Long(System.currentTimeMillis()));
                        fileDetail.setShowCheckBox(false);                        
                    }
                    vRetVal.add(i, fileDetail);
                }
            }
            catch (IOException ioE)
            {
                fileDetail.setResult(Integer.valueOf(3));
                fileDetail.setShowCheckBox(true);
                fileDetail.setError("Unable to delete file " + ioE.getMessage());
                m_Logger.error("\t Unable to delete file. Details " + ioE.getMessage());
                vRetVal.add(i, fileDetail);
            }
        }
        return vRetVal;
    }

    /**
     * Copies one file into its target folder under dest and returns that folder, or returns null
     * when any argument is null. The order is fixed: record times for the source, copy, apply
     * times to the new copy, then either delete the source for a move or reapply its times for a
     * copy.
     */
    private  File moveFileMaintainDirStructure( File file,  File dest, FileLocation sourceLoc, boolean bDoNotDelete ) throws IOException
    {
        String szDestination    = null;
        File fDestination       = null;
        
        if(  (file != null) &&
             (dest != null) &&
             (sourceLoc != null))
        {
            // The helper builds the target folder path from the source location.
            // copyFileToDirectory creates the folder if it does not exist.
            szDestination = m_Helper.getDirStructurePathFor(file, dest, sourceLoc);
            m_Logger.info("\t Physical Location of source file =  " + file.getPath());
            m_Logger.info("\t Physical Location of destination =  " +szDestination);

            Long lAccess = sourceLoc.getAccess();
            Long lModified = sourceLoc.getModified();
            Long lCreate = sourceLoc.getCreated();
            // The times come from the FileLocation record, not from the file on disk.
            m_Helper.preserveFileTime(file, lCreate, lModified, lAccess);

            /*
             * Copy the file into the destination directory
             */
            fDestination = new File(szDestination);
            try
            {
                FileUtils.copyFileToDirectory(file, fDestination);
            
                /*
                 * If the copy exists, apply the original file times to it
                 */
                String szNewFile = fDestination.getAbsolutePath() + File.separator + file.getName();
                File fNew = new File(szNewFile);
                // The copy's path is rebuilt from the folder and the original file name. Times are
                // applied only when the copy is found there.
                if( fNew.exists() )
                {
                    m_Helper.preserveFileTime(fNew, lCreate, lModified, lAccess);
                }
                
                if( false == bDoNotDelete )
                {
                    // If the source cannot be removed, forceDelete throws IOException, which
                    // reaches the catch below even though the copy already exists.
                    FileUtils.forceDelete(file);
                }
                else 
                {
                    // In a copy, the recorded times are reapplied to the source, which has just
                    // been read for the copy.
                    m_Helper.preserveFileTime(file, lCreate, lModified, lAccess);
                }
                return fDestination;

            }catch( IOException ie )
            {
                /*
                 * File copy failed; apply the file times to the source file again
                 */
                m_Helper.preserveFileTime(file, lCreate, lModified, lAccess);
                // The exception is rethrown after the source's times are restored, so moveFiles
                // records the failure for this file.
                throw ie;
            }
        } 
        else
        {
            m_Logger.error("\t Cannot move file invalid parameters");
        }
        // Reached only when an argument is null; moveFiles then records a transfer failure.
        return null;      
    }

    public String getTypeStr() 
    {
        return m_TypeStr;
    }

    public void setTypeStr(String typeStr) 
    {
        this.m_TypeStr = typeStr;
    }

    /**
     * Builds one failure detail per input, in input order, each with result 3, the check box shown
     * and the same error text. It is used when the whole batch cannot proceed.
     */
    private Vector createErrorList( List lstSourceFiles,
                                    String error)
    {
        FileLocation source     = null;
        Vector vRetVal          = new Vector();        
        // for each file record the error 
        for( int i = 0; i< lstSourceFiles.size(); i++)
        {
            FileDetail fDetail = new FileDetail();
            fDetail.setAction(m_TypeStr);
            Object obj = lstSourceFiles.get(i);
            if(obj instanceof FileLocation )
            {
                source = (FileLocation) obj;
            }
            else if( obj instanceof String )
            {
                source = new FileLocation();
                source.initialize((String)obj, false);
                m_Logger.debug("Initializing from " + obj);
            }            
            fDetail.setActionStartTime(source.getActionStartTime());
            fDetail.setResult(Integer.valueOf(3));
            fDetail.setError( error);
            fDetail.setName(source.retrieveName());
            fDetail.setIdent(source.getIdent());
            fDetail.setFsType(source.getType());
            fDetail.setIpAddress(source.getIpaddress());
            fDetail.setRemoteShareDeviceId(source.getRemoteShareDeviceId());
            fDetail.setShowCheckBox(true);
            vRetVal.add(fDetail);
        }
        return vRetVal;
    }

	/**
	 * Reports the configured type string, the same value as getTypeStr. It is null when the query
	 * had no type.
	 */
	@Override
	public String getName()
	{

		return m_TypeStr;
	}
}
