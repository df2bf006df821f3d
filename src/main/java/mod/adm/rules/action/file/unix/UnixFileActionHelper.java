/*
 * Maps a FileLocation to a local File on Unix. Local locations use their path directly, while
 * remote shares are NFS-mounted through UnixUtils under the module directory. A source mount is
 * reused when the next source has the same IP address and share, and is otherwise unmounted before
 * the new mount. The destination mount is tracked apart from the source mount, and
 * performOSSpecificCleanup unmounts both. getDirStructurePathFor then mirrors the source directory
 * under the destination, keyed by IP address.
 */
package mod.adm.rules.action.file.unix;

import com.tektools.agent.shared.fa.FileLocation;
import com.tektools.kernel.Module;
import com.tektools.utils.StringUtils;
import com.tektools.utils.os.OSUtils;

import java.io.File;
import java.io.IOException;

import mod.adm.rules.action.file.FileActionHelper;

import org.apache.log4j.Logger;

/**
 *	File action helper class for Unix platforms
 */
public class UnixFileActionHelper extends FileActionHelper
{
	/**
	 * Source and destination shares mount into separate subdirectories of the module path, so both
	 * can be mounted at the same time.
	 */
	private String 						DEST_PATH = "destination";
	private String 						MOUNT_PATH = "nfsMount";
	/**
	 * Each mount path is set together with its location and is non-null only while that share is
	 * mounted; cleanup tests the path alone, relying on this pairing.
	 */
	private String 						m_DestMountPath = null;
	private FileLocation 				m_DestLocation = null;
	private String 						m_CurrentMountPath = null;
	private FileLocation 				m_CurLocation = null;
	private Logger						m_Logger;
	
	/**
	 * Constructor
	 */
	public UnixFileActionHelper()
	{
		super();
		m_Logger = Logger.getLogger(UnixFileActionHelper.class.getName());
	}
	
	/**
	 * Configures NFS for the location specified	 
	 * @see mod.adm.rules.action.file.FileActionHelper#performOSSpecificDestinationSetup(com.tektools.agent.shared.fa.FileLocation)
	 */
	public File performOSSpecificDestinationSetup(FileLocation fLocation) throws IOException
	{
		File destMountFile = null;
		
		String szFile = null;			
		
		if(fLocation == null)
		{
			throw new IOException("Destination FileLocation is null");
		}
		
		if("remote_share".equals(fLocation.getType()))
		{
			// Recorded so that performOSSpecificCleanup can later unmount this share from the same
			// mount point.
			m_DestLocation = fLocation;
			m_DestMountPath = StringUtils.normalizeFileName(
										Module.getPath().getAbsolutePath() + File.separator + DEST_PATH);
			mountRemoteShare(fLocation, m_DestMountPath);
			szFile = getPathforMountedFile(fLocation, m_DestMountPath);											
			destMountFile = new File(szFile);															
				
		}
		else if("local_fs".equals(fLocation.getType()) || "local_share".equals(fLocation.getType()))
		{
			String sPath = fLocation.getPath();
			if(sPath == null)
			{
				throw new IOException("Destination path is null");
			}
			destMountFile = new File(fLocation.getPath());
		}
		else
		{
			throw new IOException("Unrecognized FS type");
		}				
		
		return destMountFile;
	}
	
	/**
	 * Configures NFS for the specified file location
	 * @see mod.adm.rules.action.file.FileActionHelper#performOSSpecificSetup(com.tektools.agent.shared.fa.FileLocation)	 
	 */
	public File performOSSpecificSetup(FileLocation fLocation) throws IOException
	{
		boolean bMount = true;
		String szFile = null;
				
		if(fLocation == null)
		{
			throw new IOException("FileLocation is null");
		}

		if((m_CurrentMountPath != null) && (m_CurLocation != null))
		{
			// Both getIpaddress and getShareName of fLocation are dereferenced here, so they must
			// be non-null whenever a share is already mounted.
			if(((fLocation.getIpaddress()).equals(m_CurLocation.getIpaddress())) && 
					((fLocation.getShareName()).equals(m_CurLocation.getShareName())))
 			{
				m_Logger.debug("\t\t Already mounted this share. Using the mounted Fs");
				bMount = false;
			}
			else
			{
				m_Logger.debug("\t\t Unmounting the previously mounted share -" +m_CurLocation.retrieveName());
				unmountRemoteShare(m_CurLocation, m_CurrentMountPath);
				m_CurLocation = null;
				m_CurrentMountPath = null;
			}			
		}

		if(fLocation.getType().equals("remote_share"))
		{
			if(bMount)
			{
				m_CurLocation = fLocation;			
				m_CurrentMountPath = StringUtils.normalizeFileName(
											Module.getPath().getAbsolutePath() + File.separator + MOUNT_PATH);
				m_Logger.debug("\t\tMounting Mount Path  -> " + m_CurrentMountPath);
				mountRemoteShare(fLocation, m_CurrentMountPath);
			}
			// When the share is reused, m_CurrentMountPath still holds the mount point from the
			// earlier call.
			szFile = getPathforMountedFile(fLocation, m_CurrentMountPath);										
		}											
		else if("local_fs".equals(fLocation.getType()) || "local_share".equals(fLocation.getType()))
		{							
			szFile = fLocation.getPath();
		}
		else
		{
			throw new IOException("Unrecognized FS type");
		}
		return new File(szFile);		
	}
	
	/**
	 * Removes the NFS entries
	 * @see mod.adm.rules.action.file.FileActionHelper#performOSSpecificCleanup()	 
	 */
	public void performOSSpecificCleanup()
	{
		if(m_CurrentMountPath != null)
		{
			// m_CurLocation is non-null here because it is only ever set and cleared together with
			// m_CurrentMountPath.
			m_Logger.debug("\t\t Unmounting "+ m_CurLocation.retrieveName());
			unmountRemoteShare(m_CurLocation, m_CurrentMountPath);
			m_CurLocation = null;
			m_CurrentMountPath = null;			
		}	
		
		if(m_DestMountPath != null)
		{
			m_Logger.debug("\t\t Unmounting "+ m_DestLocation.retrieveName());
			unmountRemoteShare(m_DestLocation, m_DestMountPath);
			m_DestLocation = null;
			m_DestMountPath = null;
		}
	}
	
	/**
	 * Returns the standard absolute path for a source
	 * @see mod.adm.rules.action.file.FileActionHelper#getDirStructurePathFor(java.io.File, java.io.File, com.tektools.agent.shared.fa.FileLocation)
	 */
	public String getDirStructurePathFor(File source, File dest, FileLocation sourceLoc) throws IOException
	{
		if ((source == null) || (dest == null) || (sourceLoc == null))
		{
			m_Logger.debug("\t\t Unable to get the destination path - invalid parameters");
			return null;
		}				
		
		// The destination directory is built as <dest>/<IPaddress>/[<shareName>/]<source path>
		String szDest = dest.getPath();
		String szPath = sourceLoc.getPath();		
		if(szPath == null)
		{
			throw new IOException("Source Location has a null path!");
		}
		
		// remove the source file name from the sourceLoc path
		szPath = removeFileNameFromPath(szPath, source.getName());

		if(sourceLoc.getType().equals("remote_share"))
		{
			if((szPath + File.separator).startsWith(sourceLoc.getShareName() + File.separator))
			{
				szDest = StringUtils.normalizeFileName(szDest + File.separator 
												+ sourceLoc.getIpaddress() + File.separator + szPath);
			}
			else
			{
				szDest = StringUtils.normalizeFileName(szDest + File.separator 
						+ sourceLoc.getIpaddress() + File.separator + sourceLoc.getShareName()
						+ File.separator + szPath);
			}
		}
		else if(sourceLoc.getType().equals("local_fs") || sourceLoc.getType().equals("local_share"))
		{
			// This is a local file system.
			// Add a separator only if the source path does not start with one
			if(!szPath.startsWith(File.separator))
			{
				szDest = StringUtils.normalizeFileName(szDest + File.separator 
						+ getLocalIpAddress() + File.separator + szPath);
			}
			else
			{
				szDest = StringUtils.normalizeFileName(szDest + File.separator 
						+ getLocalIpAddress() + szPath);			
			}	
		}
		
		return (szDest);								
	}
	
	/**
	 * Mounts the given location
	 * @param fLocation
	 * @param destPath
	 */
	private void mountRemoteShare(FileLocation fLocation, String destPath)
	{					
		File mountFile = null;
		 
		mountFile = new File(destPath);
		// An existing mount point is unmounted before mounting again. On HP-UX it is addressed as
		// ip:share rather than by its local path.
		if(mountFile.exists())
		{			
			if(!OSUtils.isOSType("hpux"))
			{
						UnixUtils.umount(destPath);
			}
			else
			{
				UnixUtils.umount(fLocation.getIpaddress(), fLocation.getShareName());
			}						
		}
		else
		{
			// The mount command needs an existing directory as its mount point.
			mountFile.mkdir();
		}
		UnixUtils.mount(fLocation.getIpaddress(), fLocation.getShareName(), destPath);					
	}
	
	/**
	 * Unmounts the given location
	 * @param fLocation
	 * @param destPath
	 */
	private void unmountRemoteShare(FileLocation fLocation, String destPath)
	{
		if(!OSUtils.isOSType("hpux"))
		{
					UnixUtils.umount(destPath);
		}
		else
		{
			UnixUtils.umount(fLocation.getIpaddress(), fLocation.getShareName());
		}
	}
	
	/**
	 * gets the file name of the mount file
	 * @param fLocation
	 * @param mountPath
	 * @return the local path of the file under the mount path
	 */
	private String getPathforMountedFile(FileLocation fLocation,
			 								String mountPath)
	{
		String szTemp = null;
		String szFile = null;
		
		// A bit of string manipulation to get the path of the file on the local machine					
		if (fLocation.getPath() != null)
		{
			szTemp = fLocation.getPath();														
			// For example, share "export" and path "export/data" give "/data", so the result is
			// mountPath/data. A path "data" that lacks the share prefix gives mountPath/data as
			// well.
			if ((szTemp + File.separator).startsWith(fLocation.getShareName() + File.separator))
			{
				szTemp = szTemp.substring(fLocation.getShareName().length(), szTemp.length());											
				szFile = mountPath + szTemp;
			}
			else
			{
				szFile = mountPath + File.separator + fLocation.getPath();
			}
		}
		else 
		{
			// A location without a path resolves to the root of the mounted share.
			szFile = mountPath;
		}
		return szFile;
	}
	
	protected boolean executeFileTimeChanger(String name)
	{
		// Runs filetime.sh on the data file whose path was given to initializeFTimePreserver. The
		// base class applyFileTimeNow closes that file first, so the lines written by
		// preserveFileTime are flushed before the script reads them.
		return UnixUtils.executeFileTimeChanger(name);
	}
}
