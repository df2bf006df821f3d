package mod.adm.rules.action.directory.unix;

import com.tektools.utils.ExternalCommand;

import java.io.File;

import org.apache.log4j.Logger;

/**
 *
 * This is a utility class for unix dependant utilities
 *
 */
public class UnixUtils
{
  private static final String MOUNT_CMD   = "mount";
  private static final String UMOUNT_CMD  = "umount";
  private static final String FILETIME_CMD = "filetime.sh";

  /**
   * This is the environment handed to every command started here.
   */
  private static String[] m_EnvVariables = new String[]
      {
      "PATH=/usr/sbin:/usr/bin"};

  private static Logger m_Logger = Logger.getLogger( UnixUtils.class.getName() );

  /**
   * This is a generic mount command used to mount the share to a local
   * path given both
   *
   * @param ipAddress String
   * @param mountPoint String
   * @param localPath String
   */
  public static void mount( String ipAddress, String mountPoint, String localPath )
  {
    if(!( mountPoint.startsWith(File.separator) ))
      mountPoint = File.separator + mountPoint;
    
    String[] params = {ipAddress + ":" + mountPoint,
                       localPath};

    m_Logger.info( "About to execute the mount command, with params:" );
    for( int index = 0; index < params.length; index++ )
    {
      m_Logger.info( "params[" + index + "] -> " + params[index] );
    }
    ExternalCommand mount = new ExternalCommand( MOUNT_CMD, params, m_EnvVariables );
    mount.setReadStderr( true );
    mount.setCloseStdoutImmediately( true );
    mount.startExec();
  }

  private static void internal_umount(String[] params)
  {
    m_Logger.info( "About to execute the umount command, with params:" );
    for( int index = 0; index < params.length; index++ )
    {
      m_Logger.info( "params[" + index + "] -> " + params[index] );
    }

    ExternalCommand umount = new ExternalCommand( UMOUNT_CMD, params, m_EnvVariables );
    umount.setReadStderr( true );
    umount.setCloseStdoutImmediately( true );
    umount.startExec();
  }

  /**
   * This is a generic umount command given the local path
   *
   * @param localPath String
   */
  public static void umount( String localPath )
  {
    String[] params = {localPath};
    internal_umount(params);
  }

  /**
   * Used to umount the ipAddress and the mount Point
   *
   * @param ipAddress String
   * @param mountPoint String
   */
  public static void umount( String ipAddress, String mountPoint )
  {
    // The share gets a leading separator, as in mount(), so the same share is unmounted.
    if(!( mountPoint.startsWith(File.separator) ))
      mountPoint = File.separator + mountPoint;
    String[] params = {ipAddress + ":" + mountPoint};
    internal_umount(params);
  }

  public static void setFileTime( String fName, Long lCreate, Long lModify, Long lAccess )
  {
    // All three times must be non-null. They are passed as plain millisecond numbers, not in the
    // convertTime format.
    String[] params = {fName, lCreate.toString(), lModify.toString(), lAccess.toString()};

    m_Logger.info( "About to execute the filetime.sh command, with params:" );
    for( int index = 0; index < params.length; index++ )
    {
      m_Logger.info( "params[" + index + "] -> " + params[index] );
    }
    ExternalCommand filetime = new ExternalCommand( FILETIME_CMD, params, m_EnvVariables );
    filetime.setReadStderr( true );
    filetime.setCloseStdoutImmediately( true );
    filetime.startExec();
  }
  
  public static boolean executeFileTimeChanger(String path)
  {
    String[] params = {path};

    m_Logger.info( "About to execute the filetime.sh command, with params:" );
    // The script is looked up relative to the working directory. When it is absent there, the
    // method returns false without running anything, and true only means the command was started.
    File fTest = new File(FILETIME_CMD);
    if( !(fTest.exists()) )
    {
      m_Logger.error("Unable to locate the file time changer!");
      return false;
    }
    
    for( int index = 0; index < params.length; index++ )
    {
      m_Logger.info( "params[" + index + "] -> " + params[index] );
    }
    ExternalCommand filetime = new ExternalCommand( FILETIME_CMD, params, m_EnvVariables );
    filetime.setReadStderr( true );
    filetime.setCloseStdoutImmediately( true );
    filetime.startExec();
    
    return true;
  }
}
