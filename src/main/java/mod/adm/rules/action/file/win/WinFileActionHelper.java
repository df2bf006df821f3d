/*
 * Resolves FileLocation values to Windows File objects and builds mirrored destination paths for
 * the FileActionHelper hooks. Source and destination setup both go through
 * getFilefromFileLocation, which turns remote shares into double-separator paths and normalizes
 * local ones. getDirStructurePathFor nests a copy under the destination by host address.
 * executeFileTimeChanger launches an external program on a file without waiting for it, and the
 * cleanup hooks do nothing.
 */
package mod.adm.rules.action.file.win;

import com.tektools.agent.shared.fa.FileLocation;
import com.tektools.kernel.Module;
import com.tektools.utils.ExternalCommand;
import com.tektools.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import mod.adm.rules.action.file.FileActionHelper;

import org.apache.log4j.Logger;

public class WinFileActionHelper extends FileActionHelper implements Serializable 
{
    private static Logger m_Logger = Logger.getLogger(WinFileActionHelper.class.getName());
    
    private static final String FILETIME_CMD = "ttfiletime.exe";

    public WinFileActionHelper()
    {
    }

	public File performOSSpecificSetup(FileLocation fLocation)
		throws IOException
	{
		return getFilefromFileLocation(fLocation);
	}
	
	public File performOSSpecificDestinationSetup(FileLocation fLocation)
		throws IOException
	{
		return getFilefromFileLocation(fLocation);
	}
	
	public void performOSSpecificCleanup()
	{
	}
	
	public void fTimeCleanUp(String file)
	{
	}
	
	public String getDirStructurePathFor(File source, File dest,
	                                     FileLocation sourceLoc)
	{
		String szDest, szTemp = null;
		if( source == null || dest == null || sourceLoc == null )
			return null;
		szDest = dest.getAbsolutePath();
		
		if("remote_share".equals(sourceLoc.getType()))
		{
			// strip off the file name.
			szTemp = sourceLoc.getPath();
			
			szTemp = szTemp.substring(0,szTemp.length()-source.getName().length());
						
			szDest += File.separator + sourceLoc.getIpaddress() +
					File.separator + szTemp;
		}
		else
		{
			szTemp = sourceLoc.getPath();
			// A drive path such as C:\dir\f.txt becomes C_\dir\f.txt, so it can sit as a directory
			// under the local address folder.
			szTemp = szTemp.replace(':','_');
			// strip off the file name.
			szTemp = removeFileNameFromPath(szTemp,source.getName());

			szDest += File.separator + getLocalIpAddress() + File.separator 
			  + szTemp;
			szDest = StringUtils.normalizeFileName(szDest);

		}
		return szDest;
		
	}

	/**
	 * Throws IOException for a null location or for any type other than remote_share, local_fs or
	 * local_share.
	 */
	private File getFilefromFileLocation( FileLocation fLocation)
		throws IOException
	{
		String szFile = null, share = null, path = null;
		
		if (fLocation == null) {
			throw new IOException("FileLocation is null");
		}
		
		if ("remote_share".equals(fLocation.getType()))
		{
			share = fLocation.getShareName();
			path = fLocation.getPath();
			if (path == null) {
				path = "";
			}
			if ((path + File.separator).startsWith(share + File.separator)) {
				szFile = File.separator+File.separator + fLocation.getIpaddress() +
				       File.separator + path;
				szFile = StringUtils.normalizeFileName(szFile);
			}
			else {
				szFile = File.separator+File.separator + fLocation.getIpaddress() +
				       File.separator + fLocation.getShareName() +
				       File.separator + path;
				szFile = StringUtils.normalizeFileName(szFile);
			}

		} else if ("local_fs".equals(fLocation.getType()) ||
			   "local_share".equals(fLocation.getType()))
		{
			szFile = fLocation.getPath();
			szFile = StringUtils.normalizeFileName(szFile);
		} else {
			throw new IOException("Unrecognized FS type");
		}
		
		if (szFile != null) {
			return new File(szFile);
		}
		return null;
		
	}
	@Override
	protected boolean executeFileTimeChanger(String fName)
	{
		// The program named by FILETIME_CMD must sit in the directory given by Module.getPath().
		// Without it the method logs an error and returns false. Otherwise true comes right after
		// startExec, without checking the command's outcome.
		String exeWPath = Module.getPath() + File.separator + FILETIME_CMD;
		String[] params = new String [] {fName};
		
		m_Logger.info("About to execute " + exeWPath + " command, with params:");	
		
		File fTest = new File(exeWPath);
		
		if (!fTest.exists()) {
			m_Logger.error("Unable to locate file time changer!");
			return false;
		}
				
		for (int index =0; index < params.length; index++)
			m_Logger.info("params["+index+"] "+"-> " + params[index]);			
		ExternalCommand filetime = new ExternalCommand(exeWPath, params);
       	filetime.setReadStderr(true);
        filetime.setCloseStdoutImmediately(true);
        filetime.startExec();
        return true;
	}
}
