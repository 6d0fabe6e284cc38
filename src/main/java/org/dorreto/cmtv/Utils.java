package org.dorreto.cmtv;

import java.awt.Image;
import java.io.InputStream;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * <p>Title: CMTV</p>
 * <p>Description: Comparative Map Toolbench & Viewer</p>
 *
 */
public class Utils
{
  /**
  * Returns an Icon and logs an appropriate message if the image couldn't be loaded.
  *
  * @param  imageName  The image to load, relative to the images/icons path.
  * @return            The loaded image.
  */
  public static ImageIcon getIcon( String imageName )
  {
    ImageIcon retval = null;

    // The name is resolved on the classpath under /images/icons/. A missing resource gives a
    // null stream. The exception that follows is caught and logged, and null is returned.
    try ( InputStream is = Utils.class.getResourceAsStream( "/images/icons/" + imageName ) ) {
      byte [] imageData = is.readAllBytes();

      retval = new ImageIcon( imageData );
    }
    catch (Exception e) {
       getLogger().warning( "Could not load image " + imageName + ":\n" + e.getMessage() );
    }

    return retval;
  }

  /**
  * Returns an Image and logs an appropriate message if the image couldn't be loaded.
  *
  * @param  imageName  The image to load, relative to the images path.
  * @return            The loaded image.
  */
  public static Image getImage( String imageName )
  {
    // Returns null on any exception. ImageIO.read also returns null when no reader recognises the
    // format.
    try ( InputStream is = Utils.class.getResourceAsStream( "/images/" + imageName ) ) {
      return ImageIO.read( is );
    }
    catch (Exception e) {
       getLogger().warning( "Could not load image " + imageName + ":\n" + e.getMessage() );
       return null;
    }
  }


  /////////////////////////////////////////////////////////////////
  // LOGGING
  /////////////////////////////////////////////////////////////////
  // Log handler.
  private static final Logger LOGGER = Logger.getLogger( Utils.class.getName() );
  
  /** 
   * Gets the default logger.
   *
   * @return  The default logger.
   */
  public static Logger getLogger()
  {
    // One logger is shared by every caller of Utils.
    return LOGGER;
  }



}
