package mod.adm.rules.action.file.unix;

import com.tektools.utils.ExternalCommand;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Utility class to run mount, umount and file time commands on Unix
 *
 */
public class UnixUtils 
{	
	private static final String		MOUNT_CMD = "mount";
	private static final String		UMOUNT_CMD = "umount";
	private static final String		FILETIME_CMD = "filetime.sh";
	/**
	 * Every command runs with only this PATH, so mount and umount are found in /usr/sbin or
	 * /usr/bin.
	 */
	private static String			m_EnvVariables[] = {"PATH=/usr/sbin:/usr/bin"};
	private static Logger			m_Logger = Logger.getLogger(UnixUtils.class.getName());
	/**
	 * Mounts the ip address:share to the local path
	 * @param ipAddress
	 * @param mountPoint
	 * @param localPath
	 */
	public static void mount(String ipAddress, String mountPoint, String localPath)
	{				
		// The share always gets a leading separator. For example, share "exp" becomes "<ip>:/exp".
		if (!mountPoint.startsWith(File.separator))
			mountPoint = File.separator + mountPoint;		
			String params[] = {ipAddress + ":" + mountPoint, localPath};				
			
			m_Logger.info("About to execute the mount command, with params:");
		
		
			for (int index = 0; index < params.length; index++)
				m_Logger.info("params[" + index + "] -> " + params[index]);
		
		
			ExternalCommand mount =
					new ExternalCommand(MOUNT_CMD, params, m_EnvVariables);
		
			// Otherwise the command won't exit!
			mount.setReadStderr(true);
		
			mount.setCloseStdoutImmediately(true);			
				
		// TODO: Need to figure out a way to parse the responses on Unix platforms
		mount.startExec();				
	}
	
	/**
	 * Runs umount with the given parameters
	 * @param params
	 */
	private static void internal_umount(String params[])
	{	
		m_Logger.info("About to execute the umount command, with params:");
		
		for (int index = 0; index < params.length; index++)
			m_Logger.info("params[" + index + "] -> " + params[index]);
		
		ExternalCommand umount = new ExternalCommand(UMOUNT_CMD, params, m_EnvVariables);
		
		// Otherwise the command won't exit!
		umount.setReadStderr(true);
		
		umount.setCloseStdoutImmediately(true);				
				
		// TODO: Need to figure out a way to parse the responses on Unix platforms
		umount.startExec();
						
	}
	
	/**
	 * Unmounts the given local path
	 * @param localPath
	 */
	public static void umount(String localPath)
	{	
		String params[] = { localPath };		
		internal_umount(params);				
	}
	
	/**
	 * Unmounts the given ip address:share
	 * @param ipAddress
	 * @param mountPoint
	 */
	public static void umount(String ipAddress, String mountPoint)	
	{				
		// The share gets a leading separator, as in mount(), so the same share is unmounted.
		if (!mountPoint.startsWith(File.separator))
			mountPoint = File.separator + mountPoint;
		String params[] = { ipAddress + ":" + mountPoint };		
		internal_umount(params);
	}
	
	public static void setFileTime(String fName, Long lCreate, Long lModify, Long lAccess)
	{
        // Each time must be non-null, or toString throws NullPointerException. The raw millisecond
        // values are passed unformatted.
        String params[] = { fName, lCreate.toString(), lModify.toString(),lAccess.toString() };
        m_Logger.info("About to execute the filetime.sh command, with params:");
        for (int index = 0; index < params.length; index++)
                m_Logger.info("params[" + index + "] -> " + params[index]);
        ExternalCommand filetime = new ExternalCommand(FILETIME_CMD, params, m_EnvVariables);
        // Otherwise the command won't exit!
        filetime.setReadStderr(true);
        filetime.setCloseStdoutImmediately(true);
        filetime.startExec();
	}
	
	public static boolean executeFileTimeChanger(String path)
	{
		String params[] = { path };
		
		m_Logger.info("About to execute the filetime.sh command, with params:");

		// The relative name is checked against the working directory. A true result only means the
		// file exists there; the outcome of the command is not checked.
		File fTest = new File(FILETIME_CMD);
		if(!fTest.exists())
		{
			m_Logger.error("Unable to locate the file time changer!");
			return false;
		}
		
		for (int index = 0; index < params.length; index++)
				m_Logger.info("params[" + index + "] -> " + params[index]);
		
		ExternalCommand filetime = new ExternalCommand(FILETIME_CMD, params, m_EnvVariables);
		// Otherwise the command won't exit!
		filetime.setReadStderr(true);
		filetime.setCloseStdoutImmediately(true);
		filetime.startExec();
		
		return true;
	}
}
