/*
 * Maps file locations to java.io.File paths on Windows and builds the repository subfolder in
 * which a moved or copied file is placed. Both setup methods resolve a location in the same way. A
 * remote share becomes a UNC path of the form \\<ip>\<share>\<path>, and local file-system and
 * local-share locations use their own path. getDirStructurePathFor rebuilds the source's origin
 * beneath the destination, keyed by the share IP or by getLocalIpAddress, so files from different
 * hosts stay in separate folders. The cleanup hooks are empty here, and executeFileTimeChanger
 * runs an external executable from the module directory on one file name.
 */
package mod.adm.rules.action.directory.win;

import com.tektools.agent.shared.fa.FileLocation;
import com.tektools.kernel.Module;
import com.tektools.utils.ExternalCommand;
import com.tektools.utils.StringUtils;

import java.io.File;
import java.io.IOException;

import mod.adm.rules.action.directory.DirectoryActionHelper;

import org.apache.log4j.Logger;

public class WinDirectoryActionHelper extends DirectoryActionHelper
{
    private Logger m_Logger = Logger.getLogger(WinDirectoryActionHelper.class.getName());
    /**
     * Only the executable's file name is stored; executeFileTimeChanger joins it to
     * Module.getPath() when it runs.
     */
    private static final String FILETIME_CMD = "ttfiletime.exe";


    /**
     * Sources and destinations are resolved alike. A null location or an unrecognized type reaches
     * the caller as an IOException from the shared resolver.
     */
    @Override
    public File performOSSpecificSetup(FileLocation fLocation) throws IOException
    {
        return getFilefromFileLocation(fLocation);
    }
    
    @Override
    public File performOSSpecificDestinationSetup(FileLocation fLocation) throws IOException
    {
        return getFilefromFileLocation(fLocation);        
    }

    /**
     * Windows needs no per-run or per-time-file cleanup, so both cleanup hooks are empty.
     */
    @Override
    public void performOSSpecificCleanup() 
    {
        
    }
    
    @Override
    public void fTimeCleanUp(String file)
    {
        
    }
    
    @Override
    public String getDirStructurePathFor(File source, File dest, FileLocation sourceLoc)
    {
        // Returns null when any argument is null. Otherwise it returns the destination directory's
        // absolute path with a host-specific subtree appended.
        String szDest = null;
        String szTemp = null;
        
        if( (source != null) &&
            (dest != null) &&
            (sourceLoc != null))
        {
                                             
            szDest = dest.getAbsolutePath();
            // Example: dest D:\repo, IP <ip> and path share\docs give D:\repo\<ip>\share\docs.
            // Unlike the local branch, this result is not passed through normalizeFileName.
            if( "remote_share".equals(sourceLoc.getType()) )
            {
                /*
                 * Remote share: 
                 *      place the file below a folder named after the
                 *      share's IP address, followed by its path
                 */                
                szDest = szDest + File.separator +
                                 sourceLoc.getIpaddress() +
                                 File.separator +
                                 sourceLoc.getPath();                                 
            }
            else
            {
                /*
                 * Local file system:   
                 *      generate a destination like: <dest>\1.2.3.4\C_\projects\test   
                 */                                                                                    
                szTemp = sourceLoc.getPath();
                // Replacing the drive colon turns C:\projects\test into C_\projects\test, so the
                // drive becomes an ordinary folder name under the local address.
                szTemp = szTemp.replace(':', '_');                
                szDest = StringUtils.normalizeFileName(
                                szDest +
                                File.separator +
                                getLocalIpAddress() +
                                File.separator +
                                szTemp );                
            }                   
        }
        
        return szDest;
    }
    
    /**
     * Throws IOException for a null location or an unrecognized type. It returns null only when
     * the computed path string is null.
     */
    private File getFilefromFileLocation(FileLocation fLocation) 
        throws IOException
    {
        String szFile           = null;
        String share            = null;
        String path             = null;
        
        if( fLocation == null )
        {
            throw new IOException("FileLocation is null");
        }
        
        if( "remote_share".equals(fLocation.getType() ))
        {
            // With a null path, the empty string fails the share-prefix test, so the location
            // resolves to the share root: share data gives \\<ip>\data\ before normalization.
            share = fLocation.getShareName();
            path  = fLocation.getPath();
            if( path == null )
            {
                path = "";
            }
            // the path may already start with the share name; only add it when it does not
            if( ( path + File.separator ).startsWith( share + File.separator ) )
            {
                // Appending the separator to both sides keeps share data from matching a path such
                // as database\x. Path data\reports yields \\<ip>\data\reports here, and path
                // reports takes the else branch, which inserts the share name to reach the same
                // result.
                szFile = File.separator + File.separator +
                         fLocation.getIpaddress()+
                         File.separator +                         
                         path;                
                szFile =  StringUtils.normalizeFileName(szFile);
            } 
            else 
            {                                                
              
                 szFile = File.separator + File.separator +
                         fLocation.getIpaddress()+
                         File.separator +
                         fLocation.getShareName() +
                         File.separator +
                         path;                
                szFile =  StringUtils.normalizeFileName(szFile);
            }

        }
        else if( ("local_fs".equals(fLocation.getType()))      ||
                 ("local_share".equals(fLocation.getType()))      )
        {
            szFile = fLocation.getPath();
            szFile = StringUtils.normalizeFileName(szFile);
        }
        else
        {
            // bogus/unexpected file location.
            throw new IOException("Unrecognized FS type");
        }
        
        if( szFile != null )
        {
            return new File(szFile);
        }
        
        return null;
    }

    @Override
    protected boolean executeFileTimeChanger(String fName)
    {
    	
    	// The executable must be in the module directory. Only its existence is checked before it
    	// is launched.
    	String exeWPath = com.tektools.kernel.Module.getPath() + File.separator + FILETIME_CMD;
        String[]  params = new String[1];
        params[0] = fName;
        m_Logger.info("About to execute " + exeWPath  + " command, with params:" );
        
        /*
         * Verify the file exist
         */
        File fTest = new File(exeWPath);
        if( false == fTest.exists() )
        {
        	m_Logger.error("Unable to locate file time changer!");
        	return false;
        }
        
        /*
         * Print parameters
         */
        for(int index=0; index< params.length; index++)
        {
            m_Logger.info("params[" + index + "] -> " + params[index]);
        }
        
        /*
         * Execute
         */
        ExternalCommand filetime  = new ExternalCommand(exeWPath, params);
        // Stderr is read and stdout is closed at once. The method returns true once startExec has
        // been called and checks no exit status itself.
        filetime.setReadStderr(true);
        filetime.setCloseStdoutImmediately(true);
        filetime.startExec();
        
        return true;
    }


}
