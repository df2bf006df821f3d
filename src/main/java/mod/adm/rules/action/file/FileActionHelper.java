package mod.adm.rules.action.file;

import com.tektools.agent.shared.fa.FileLocation;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

import org.apache.log4j.Logger;

/**
 * The abstract class to perform OS specific operations on a FileLocation
 *
 */
public abstract class FileActionHelper 
{
	private Logger				m_Logger;
	private FileWriter 			m_FTimeData;
	private String      		m_FTimeFile;
	
	/**
	 * Constructor
	 */
	public FileActionHelper()
	{
		m_Logger = Logger.getLogger(FileActionHelper.class.getName());
		m_FTimeData = null;
		m_FTimeFile = null;
	}
	
	/**
	 * 
	 * Perform the set up for the Source FileLocation most relevant to platform.
	 * This can be configuring NFS or Samba etc. The caller MUST call performOSSpecificCleanup
	 * after a file is fetched.
	 * 
	 * @param fLocation The file location that contains the actual file.
	 * @return Returns the actual file for the FileLocation.
	 * @throws IOException 
	 * 
	 */	
	public abstract File performOSSpecificSetup(FileLocation fLocation) throws IOException;
	
	/**
	 *	Fetches the specified destination file location. The caller must use performOSSpecificCleanup	 
	 * when it is finished with the retrieved files
	 * 
	 * @param fLocation	Specified FileLocation to be performed	 
	 * @return Returns the actual destination File.
	 * 
	 * @throws IOException 
	 * 
	 */
	public abstract File performOSSpecificDestinationSetup(FileLocation fLocation) throws IOException;
	
	/**
	 * Cleans up any set up that performOSSpecificSetup created.	 
	 */	
	public abstract void performOSSpecificCleanup();
	
	/**
	 * Returns the full absolute path of the destination directory for a source
	 * file of a given source.
	 *
	 * @param sourceFile The source file. This file should be retrieved from
	 * performOSSpecificSetup method.
	 *
	 * @param destParent The destination folder.  This file should be retrieved from
	 * performOSSpecificDestinationSetup
	 *
	 * @param sourceLoc The source location.
	 *
	 * @return Returns the absolute path of the destination directory.
	 *
	 * @exception IOException Error getting the path
	 */
	public abstract String getDirStructurePathFor(File sourceFile, File destParent , FileLocation sourceLoc) throws IOException;
	
	/**
	 * Return the true directory that contains a source file
	 * 
	 * @param fNameWithPath Fully qualified path
	 * @param fName File name only
	 * @return The directory of file specified.
	 */
	protected String removeFileNameFromPath(String fNameWithPath, String fName)
	{
		String szTemp = fNameWithPath;
	
		if ( szTemp == null) 
			return null;
			
		// We need to get the directory pattern
		if (fName != null)
		{
			// Only the length of fName is used, not its text. fNameWithPath is expected to end
			// with fName, and a longer fName throws StringIndexOutOfBoundsException.
			szTemp = szTemp.substring(0, szTemp.length() - fName.length());
		} 
		
		return szTemp;
	}
	
	/**
	 * Gets the local IP address
	 * 
	 * @return The first non localhost IP address.
	 */
	protected String getLocalIpAddress()
	{
		try
		{
			String szTemp = null;
	    	Enumeration eInterfaces = NetworkInterface.getNetworkInterfaces();
	   		NetworkInterface nInterface;
	   		InetAddress iAddress;
    		
			// Loop through all the Network interfaces
			while (eInterfaces.hasMoreElements())
			{
			    nInterface= (NetworkInterface) eInterfaces.nextElement();
			    Enumeration eAdds = nInterface.getInetAddresses();
		        
			    // Loop through all the IP addresses bound to the interface
				while (eAdds.hasMoreElements())
				{
			    	// Interfaces and addresses are taken in enumeration order. Empty, wildcard and
			    	// loopback addresses are skipped, so the first address that remains is returned,
			    	// whatever its family.
			    	iAddress = (InetAddress) eAdds.nextElement();
			    	szTemp = iAddress.getHostAddress();
		        	
			        // Ignore null, empty string and local host addresses
			  		if (szTemp !=null && !szTemp.equals("")
	     		    	&& !szTemp.equals("0.0.0.0") 
	     		    	&& !iAddress.isLoopbackAddress())
			       	
			       		return szTemp;
			   	}
			}
			
			// Still could not get a valid IP address
			return "unknownHost";
		
		} 
		catch (Exception e) 
		{
			// Any failure while enumerating interfaces gives the same fallback as finding no
			// usable address.
			return "unknownHost";
		}											
	}
	
	/**
	 * Verifies if a destination is writable
	 * @param fDestination
	 * 			The destination file
	 * @return
	 * 			True if it is not null and writable else false
	 */
	public boolean verifyPermission(File fDestination)
	{
		if(fDestination == null)
		{
			return false;
		}
		else
		{
			return fDestination.canWrite();
		}
	}
	
	/**
	 * Deletes the given file
	 * @param file
	 */
	public void fTimeCleanUp(String file)
	{
		File fTimeFile = new File(file);
		// The result of delete is ignored, so a missing or locked file is not reported.
		fTimeFile.delete();
	}
	
	/**
	 * Opens a new time data file for preserveFileTime, closing any earlier writer first.
	 * FileWriter truncates an existing file of the same name, so earlier entries in it are lost.
	 * This must be called before preserveFileTime, or that method records nothing and returns
	 * false.
	 */
	public void initializeFTimePreserver(String fName) throws IOException
	{
		if(m_FTimeData != null)
		{
			m_FTimeData.close();
		}
		
		m_FTimeFile = fName;
		
		m_FTimeData = new FileWriter(m_FTimeFile);
	}
	
	/**
	 * returns true if successful.
	 * @param f, the file to preserve time for
	 * @return
	 * 		 true on success
	 * @throws IOException 
	 */
	public boolean preserveFileTime(File f, Long lCreate, Long lModify, Long lAccess) throws IOException
	{
		if(m_FTimeData == null)
		{
			return false;
		}
		
		// Each record is one line in the form "path|create|modify|access". A null time gives an
		// empty field, so the line always has exactly three separators.
		String sTime = f.getAbsolutePath() + "|" + 
						convertTime(lCreate) + "|" + 
						convertTime(lModify) + "|" + 
						convertTime(lAccess);
		
		m_FTimeData.write(sTime + "\n");
		m_Logger.debug("Preserve File TIme: " + sTime);
		// Basically we are saving the path and the times in the
		// file time data file
		return true;
	}
	
	/**
	 * The writer is closed first so that all buffered records reach the file before the changer
	 * reads it. The writer is not reset afterwards, so initializeFTimePreserver must be called
	 * again before any further preserveFileTime.
	 */
	public void applyFileTimeNow() 
	{
		try
		{
			if(m_FTimeData != null)
			{
				m_FTimeData.close();
			}
		}
		catch(IOException ioe)
		{
			m_Logger.error("IOException", ioe);
		}
		
		executeFileTimeChanger(m_FTimeFile);
	}
	
	protected abstract boolean executeFileTimeChanger(String file);
	
	/**
	 * Formats milliseconds since the epoch as yyyyMMddHHmm.ss in the default time zone. Every
	 * field except the year is padded to two digits, so month 3 becomes "03" and second 9 becomes
	 * "09". A null value gives an empty string.
	 */
	protected String convertTime(Long l)
	{
		String sRetVal = "";
		String sTmp = "";
		if(l != null)
		{
			Calendar c = Calendar.getInstance();
			c.setTime(new Date(l.longValue()));
			
			sTmp = "" + c.get(Calendar.YEAR);
			sRetVal += sTmp;
			
			// Calendar months are zero-based
			sTmp = "" + (c.get(Calendar.MONTH) + 1);
			if(sTmp.length() < 2)
			{
				sTmp = "0" + sTmp;
			}
			sRetVal += sTmp;
			
			sTmp = "" + c.get(Calendar.DATE);
			if(sTmp.length() < 2)
			{
				sTmp = "0" + sTmp;
			}
			sRetVal += sTmp;
			
			sTmp = "" + c.get(Calendar.HOUR_OF_DAY);
			if(sTmp.length() < 2)
			{
				sTmp = "0" + sTmp;
			}
			sRetVal += sTmp;
			
			sTmp = "" + c.get(Calendar.MINUTE);
			if(sTmp.length() < 2)
			{
				sTmp = "0" + sTmp;
			}
			sRetVal += sTmp;
			sRetVal += ".";
			
			sTmp = "" + c.get(Calendar.SECOND);
			if(sTmp.length() < 2)
			{
				sTmp = "0" + sTmp;
			}
			sRetVal += sTmp;
		}
		
		return sRetVal;
	}
}
