package mod.adm.rules.action.directory.unix;

import com.tektools.agent.shared.fa.FileLocation;
import com.tektools.kernel.Module;
import com.tektools.utils.StringUtils;
import com.tektools.utils.os.OSUtils;

import java.io.File;
import java.io.IOException;

import mod.adm.rules.action.directory.DirectoryActionHelper;

import org.apache.log4j.Logger;

/**
 *
 * UnixDirectoryActionHelper
 * This class is used to mount remote shares locally on a Unix machine.
 */
public class UnixDirectoryActionHelper
    extends DirectoryActionHelper
{
  /**
   * These are folder names under the module path. Destination and source shares get separate mount
   * points, so both can be mounted at once.
   */
  private String       DEST_PATH = "destination";
  private String       MOUNT_PATH = "nfsMount";

  private String       m_DestMountPath = null;
  private FileLocation m_DestLocation = null;
  private String       m_CurrentMountPath = null;
  private FileLocation m_CurLocation = null;

  private Logger       m_Logger = Logger.getLogger( UnixDirectoryActionHelper.class.getName() );

  /**
   * Method public File performOSSpecificDestinationSetup(FileLocation fLocation) throws IOException
   *
   * @param fLocation FileLocation
   * @throws IOException
   * @return File
   * @see DirectoryActionHelper#performOSSpecificDestinationSetup(FileLocation)
   */
  public File performOSSpecificDestinationSetup( FileLocation fLocation )
      throws IOException
  {
    File destMountFile = null;
    String szFile = null;

    if( fLocation == null )
    {
      throw new IOException( "Destination FileLocation is null" );
    }

    // A remote_share is mounted under <module path>/destination, and the path inside that mount is
    // returned. local_fs and local_share use the given path, and any other type throws.
    if( "remote_share".equals( fLocation.getType() ) )
    {
      m_DestLocation = fLocation;
      m_DestMountPath = StringUtils.normalizeFileName( Module.getPath().getAbsolutePath() + File.separator + DEST_PATH );
      mountRemoteShare( fLocation, m_DestMountPath );

      szFile = getPathforMountedFile( fLocation, m_DestMountPath );
      destMountFile = new File( szFile );
    }
    else if( "local_fs".equals( fLocation.getType() ) ||
             "local_share".equals( fLocation.getType() ) )
    {
      String sPath = fLocation.getPath();
      if( sPath == null )
      {
        throw new IOException( "Destination path is null" );
      }

      destMountFile = new File( fLocation.getPath() );
    }
    else
    {
      throw new IOException( "Unrecognized FS type" );
    }

    return destMountFile;
  }

  /**
   * Method public File performOSSpecificSetup(FileLocation fLocation) throws IOException
   *
   * @param fLocation FileLocation
   * @throws IOException
   * @return File
   * @see DirectoryActionHelper#performOSSpecificSetup(FileLocation)
   */
  public File performOSSpecificSetup( FileLocation fLocation ) throws IOException
  {
    boolean bMount = true;
    String szFile = null;

    if( fLocation == null )
    {
      throw new IOException( "FileLocation is null" );
    }

    // Source mounts are reused: a location with the same IP address and share name keeps the
    // current mount, and anything else unmounts it first. At most one source share is mounted at a
    // time.
    if( m_CurrentMountPath != null && m_CurLocation != null )
    {
      // The new location must have a non-null IP address and share name here.
      if( fLocation.getIpaddress().equals( m_CurLocation.getIpaddress() ) &&
          fLocation.getShareName().equals( m_CurLocation.getShareName() ) )
      {
        m_Logger.debug( "\t\t Already mounted this share. Using the mounted Fs" );
        bMount = false;
      }
      else
      {
        // we are moving to another share on another server
        // unmount the current share.
        m_Logger.debug( "\t\t Unmounting the previously mounted share -" + m_CurLocation.retrieveName() );
        unmountRemoteShare( m_CurLocation, m_CurrentMountPath );
        m_CurLocation = null;
        m_CurrentMountPath = null;
      }
    }

    if( fLocation.getType().equals( "remote_share" ) )
    {
      if( bMount )
      {
        m_CurLocation = fLocation;
        m_CurrentMountPath = StringUtils.normalizeFileName( Module.getPath().getAbsolutePath() +  File.separator + MOUNT_PATH );
        m_Logger.debug( "\t\tMounting Mount Path  -> " + m_CurrentMountPath );
        mountRemoteShare( fLocation, m_CurrentMountPath );
      }

      // When bMount is false, m_CurrentMountPath still holds the earlier mount, which this reuses.
      szFile = getPathforMountedFile( fLocation, m_CurrentMountPath );
    }
    else if( "local_fs".equals( fLocation.getType() ) ||
             "local_share".equals( fLocation.getType() ) )
    {
      szFile = fLocation.getPath();
    }
    else
    {
      throw new IOException( "Unrecognized FS type" );
    }

    return new File( szFile );
  }

  /**
   * Method public void performOSSpecificCleanup()
   *
   * @see DirectoryActionHelper#performOSSpecificCleanup()
   */
  public void performOSSpecificCleanup()
  {
    // Unmounts the source first, then the destination. Each is unmounted only if set, and its
    // fields are cleared, so a second call does nothing.
    if( m_CurrentMountPath != null )
    {
      m_Logger.debug( "\t\t Unmounting " + m_CurLocation.retrieveName() );
      unmountRemoteShare( m_CurLocation, m_CurrentMountPath );
      m_CurLocation = null;
      m_CurrentMountPath = null;
    }

    if( m_DestMountPath != null )
    {
      m_Logger.debug( "\t\t Unmounting " + m_DestLocation.retrieveName() );
      unmountRemoteShare( m_DestLocation, m_DestMountPath );
      m_DestLocation = null;
      m_DestMountPath = null;
    }
  }

  /**
   * Method public String getDirStructurePathFor(File source, File dest, FileLocation sourceLoc) throws IOException
   *
   * @param source File
   * @param dest File
   * @param sourceLoc FileLocation
   * @throws IOException
   * @return String
   * @see DirectoryActionHelper#getDirStructurePathFor(File, File, FileLocation)
   */
  public String getDirStructurePathFor( File source, File dest, FileLocation sourceLoc )
      throws IOException
  {
    if( source == null || dest == null || sourceLoc == null )
    {
      m_Logger.debug( "\t\t Unable to get the destination path - invalid parameters" );
      return null;
    }

    String szDest = dest.getPath();
    String szPath = sourceLoc.getPath();

    // a source path is required to build the directory structure
    if( szPath == null )
    {
      throw new IOException( "Source Location has a null path!" );
    }

    if( sourceLoc.getType().equals( "remote_share" ) )
    {
      if( ( szPath + File.separator ).startsWith( sourceLoc.getShareName() + File.separator ) )
      {
        szDest = StringUtils.normalizeFileName( szDest + File.separator + sourceLoc.getIpaddress() + File.separator + szPath );
      }
      else
      {
        szDest = StringUtils.normalizeFileName( szDest + File.separator + sourceLoc.getIpaddress() + File.separator + sourceLoc.getShareName() + File.separator + szPath );
      }
    }
    else if( sourceLoc.getType().equals( "local_fs" ) || sourceLoc.getType().equals( "local_share" ) )
    {
      // A separator is added only when the path lacks a leading one, so "/x" and "x" both join as
      // "<dest>/<ip>/x".
      if( !szPath.startsWith( File.separator ) )
      {
        szDest = StringUtils.normalizeFileName( szDest + File.separator + getLocalIpAddress() + File.separator + szPath );
      }
      else
      {
        szDest = StringUtils.normalizeFileName( szDest + File.separator + getLocalIpAddress() + szPath );
      }
    }

    return szDest;
  }

  /**
   * This method mounts the remote Share on unix
   *
   * @param fLocation FileLocation
   * @param destPath String
   */
  private void mountRemoteShare( FileLocation fLocation, String destPath )
  {
    File mountFile = null;

    mountFile = new File( destPath );
    // An existing mount point is unmounted first, so the new mount is not stacked on an earlier
    // one, and a missing mount point is created. HP-UX unmounts by ip:share rather than by local
    // path.
    if( mountFile.exists() )
    {
      if( !OSUtils.isOSType( "hpux" ) )
      {
        UnixUtils.umount( destPath );
      }
      else
      {
        UnixUtils.umount( fLocation.getIpaddress(), fLocation.getShareName() );
      }
    }
    else
    {
      mountFile.mkdir();
    }

    UnixUtils.mount( fLocation.getIpaddress(), fLocation.getShareName(), destPath );
  }

  /**
   * This method unmounts the remote share
   *
   * @param fLocation FileLocation
   * @param destPath String
   */
  private void unmountRemoteShare( FileLocation fLocation, String destPath )
  {
    // HP-UX unmounts by ip:share, and other systems unmount by local path, matching
    // mountRemoteShare.
    if( !OSUtils.isOSType( "hpux" ) )
    {
      UnixUtils.umount( destPath );
    }
    else
    {
      UnixUtils.umount( fLocation.getIpaddress(), fLocation.getShareName() );
    }
  }

  /**
   * This method is used to get the path for the mounted file
   * If it is inside the shareName ignore, othervise ad the entire
   * path to the mount path
   *
   * @param fLocation FileLocation
   * @param mountPath String
   * @return String
   */
  private String getPathforMountedFile( FileLocation fLocation, String mountPath )
  {
    String szTemp = null;
    String szFile = null;
    

    if( fLocation.getPath() != null )
    {
      szTemp = fLocation.getPath();
      // A path starting with the share name has that prefix stripped before joining, so share
      // "exp", path "exp/a/f" and mount "/m" give "/m/a/f". Otherwise the whole path follows a
      // separator, and no path gives the mount point itself.
      if( ( szTemp + File.separator ).startsWith( fLocation.getShareName() + File.separator ) )
      {
        szTemp = szTemp.substring( fLocation.getShareName().length(), szTemp.length() );
        szFile = mountPath + szTemp;
      }
      else
      {
        szFile = mountPath + File.separator + fLocation.getPath();
      }
    }
    else
    {
      szFile = mountPath;
    }

    return szFile;
  }

  protected boolean executeFileTimeChanger(String name)
  {
    return UnixUtils.executeFileTimeChanger(name);
  }
}
