package mod.adm.rules.action.directory;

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
 * DirectoryActionHelper
 * This abstract class is OS dependant. It is used to perform any action that is specific
 * to the operating system on which it is running
 *
 */
public abstract class DirectoryActionHelper
{
  /**
   * Only one file time data file is open at a time. initializeFTimePreserver opens it,
   * preserveFileTime appends to it, and applyFileTimeNow closes it and passes its name to
   * executeFileTimeChanger.
   */
  private Logger m_Logger = Logger.getLogger( DirectoryActionHelper.class.getName() );

  private FileWriter   m_FTimeData = null;
  private String       m_FTimeFile = null;

  protected abstract boolean executeFileTimeChanger(String name);
  
  /**
   * Describe OS specific steps to mount the destination path. An Exception is thrown if
   * there is any error during the mount. This mounts the destination path or a local
   * file system. A File is returned for the destination path.
   *
   * @param fLocation FileLocation
   * @return File
   * @throws IOException
   */
  public abstract File performOSSpecificDestinationSetup( FileLocation fLocation ) throws IOException;

  /**
   * Describe  OS specific steps to mount the source path. An Exception is thrown if
   * there is any error during the mount. This mounts a remote share or a local
   * file system.
   *
   * @param fLocation FileLocation
   * @return File
   * @throws IOException
   */
  public abstract File performOSSpecificSetup( FileLocation fLocation ) throws IOException;

  /**
   * OS Specific steps to cleanup the file system after a move or copy
   * of the remote file
   */
  public abstract void performOSSpecificCleanup();

  /**
   * Get the directory structure for the specifc OS so that this can be copied over
   * to the destination
   *
   * @param source File
   * @param destination File
   * @param sourceLoc FileLocation
   * @return String
   */
  public abstract String getDirStructurePathFor( File source, File destination, FileLocation sourceLoc ) throws IOException;

  /**
   *
   * <p> Remove the fname from the filepath string to yield just the file's path</p>
   *
   * @param fNameWithPath String
   * @param fName String
   * @return String
   */
  protected String removeFileNameFromPath( String fNameWithPath, String fName )
  {
    String szTemp = fNameWithPath;
    if( szTemp == null )
    {
      return null;
    }

    if( fName != null )
    {
      // Drops as many trailing characters as fName has, so "/a/b/c.txt" with "c.txt" gives "/a/b/"
      // with the trailing separator kept.
      szTemp = szTemp.substring( 0, szTemp.length() - fName.length() );
    }

    return szTemp;
  }

  /**
   * Get the IP Address of the local machine
   *
   * @return String
   */
  protected String getLocalIpAddress()
  {
    try
    {
      String szTemp = null;
      Enumeration eInterfaces = NetworkInterface.getNetworkInterfaces();
      while( eInterfaces.hasMoreElements() )
      {
        NetworkInterface nInterface = ( NetworkInterface )eInterfaces.nextElement();
        Enumeration eAdds = nInterface.getInetAddresses();
        while( eAdds.hasMoreElements() )
        {
          InetAddress iAddress = ( InetAddress )eAdds.nextElement();
          szTemp = iAddress.getHostAddress();
          // skip empty, unspecified and loopback addresses
          if( szTemp == null || szTemp.equals( "" ) ||
              szTemp.equals( "0.0.0.0" ) ||
              szTemp.equals( "127.0.0.1" ) )
          {
            continue;
          }

          return szTemp;
        }
      }
      // flow to here only if we didn't find any suitable address
      return "unknownHost";
    }
    catch( Exception e )
    {
      // A failure while listing interfaces gives the same "unknownHost" as finding no usable
      // address.
      return "unknownHost";
    }
  }

  /**
   * Checks to see if the operating system  has permission to write to
   * the destination directory.
   *
   * @param fDestination File
   * @return boolean
   */
  public boolean verifyPermission( File fDestination )
  {
    if( fDestination == null )
    {
      return false;
    }

    return fDestination.canWrite();
  }

  /**
   * Removes the file time data file, and a failed delete is ignored.
   */
  public void fTimeCleanUp(String file)
  {
    File f = new File(file);
    f.delete();
  }
  
  public void initializeFTimePreserver( String fName )
      throws IOException
  {
    // Any earlier writer is closed first. The new FileWriter truncates the named file.
    if( m_FTimeData != null )
    {
      m_FTimeData.close();
    }

    m_FTimeFile = fName;
    m_FTimeData = new FileWriter( m_FTimeFile );
  }

  /**
   * Write a file time record to the file time data file
   * @param f File
   * @param lCreate Long
   * @param lModify Long
   * @param lAccess Long
   * @throws IOException
   * @return boolean
   */
  public boolean preserveFileTime( File f, Long lCreate, Long lModify, Long lAccess )
      throws IOException
  {
    // Returns false without writing when initializeFTimePreserver has not run.
    if( m_FTimeData == null )
    {
      return false;
    }

    // Writes one line per file: the absolute path, then the create, modify and access times,
    // separated by "|". A null time gives an empty field.
    String sTime = f.getAbsolutePath() + "|" + convertTime( lCreate ) + "|" + convertTime( lModify ) + "|" + convertTime( lAccess );
    m_FTimeData.write( sTime + "\n" );
    m_Logger.debug( "Preserve File TIme: " + sTime );

    return true;
  }

  /**
   * Close the file time data file and run the file time changer on it
   */
  public void applyFileTimeNow()
  {
    try
    {
      if( m_FTimeData != null )
      {
        m_FTimeData.close();
      }
    }
    catch( IOException ioe )
    {
      m_Logger.error( "IOException", ioe );
    }

    // The changer runs even when closing failed. If initializeFTimePreserver never ran, the name
    // passed is null.
    executeFileTimeChanger( m_FTimeFile );
  }
  
  /**
   * <p>Convert the specified time in millisecond to a string of the form
   * YYYYMMDDhhmm.ss</p>
   *
   * @param l Long
   * @return String
   */
  protected String convertTime( Long l )
  {
    // Every field after the year is zero-padded to two digits, and the seconds follow a dot, so
    // 9:05:03 ends the string as 0905.03. A null time gives an empty string.
    String sRetVal = "";
    String sTmp = "";

    if( l != null )
    {
      Calendar c = Calendar.getInstance();
      c.setTime( new Date( l.longValue() ) );

      sTmp = "" + c.get( Calendar.YEAR );
      sRetVal += sTmp;

      sTmp = "" + ( c.get( Calendar.MONTH ) + 1 );
      if( sTmp.length() < 2 )
      {
        sTmp = "0" + sTmp;
      }
      sRetVal += sTmp;

      sTmp = "" + c.get( Calendar.DAY_OF_MONTH );
      if( sTmp.length() < 2 )
      {
        sTmp = "0" + sTmp;
      }
      sRetVal += sTmp;

      sTmp = "" + c.get( Calendar.HOUR_OF_DAY );
      if( sTmp.length() < 2 )
      {
        sTmp = "0" + sTmp;
      }
      sRetVal += sTmp;

      sTmp = "" + c.get( Calendar.MINUTE );
      if( sTmp.length() < 2 )
      {
        sTmp = "0" + sTmp;
      }
      sRetVal += sTmp;

      sRetVal += ".";

      sTmp = "" + c.get( Calendar.SECOND );
      if( sTmp.length() < 2 )
      {
        sTmp = "0" + sTmp;
      }
      sRetVal += sTmp;
    }

    return sRetVal;
  }
}
