package pl.gallarel.camviewer;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import pl.gallarel.camviewer.util.AlertUtil;

/**
 * Shows the image of the selected camera,
 * downloaded in the background.
 *
 */
public class FavouritesScreen
  extends Canvas
  implements CommandListener
{
  // Screen shown again on Back
  private Displayable previous;
  
  private ImageDownloader downloader;
  
  // Scaled image, null while loading
  Image image;
  
  // Shown while the image is loading
  private String status;
  
  
  // Processes the downloaded image
  private LoadCallback imageHandler = new LoadCallback()
  {
    public void onError(String msg) {AlertUtil.showMessage(msg);}
    
    public void onComplete(int code, byte[] data)
    {
      if(code != HttpConnection.HTTP_OK) showError(code, previous);
      else
      {
        // Bytes that are no image end in an error alert.
        try {image = fit(Image.createImage(data, 0, data.length));}
        catch(IllegalArgumentException exc) {AlertUtil.showError(exc);}
        
        repaint();
      }
    }
    
    public void onProgress(int part, int total)
    {
      status = "Loading... " + part + "%";
      repaint();
    }
  };
  
  
  /**
   * Built in the CamViewer constructor, so nothing here may use CamViewer.display or instance.
   */
  public FavouritesScreen()
  {
    addCommand(CamViewer.backCommand);
    addCommand(CamViewer.addFavouriteCommand);
    setCommandListener(this);
  }
  
  
  /**
   * Shows the screen and starts downloading the item's image on its own thread. Images of remote
   * items come from the CamServer.
   */
  public void open(CamItem item, Displayable previous)
  {
    this.previous = previous;
    image = null;
    status = "Connecting...";
    setTitle(item.name);
    
    String url;
    
    if(item instanceof RemoteCamItem) url = CamViewer.instance.settingsForm.getServerUrl() + "?id=" + item.serverId;
    else url = ((LocalCamItem)item).url;
    
    downloader = new ImageDownloader(url, imageHandler);
    CamViewer.display.setCurrent(this);
    new Thread(downloader).start();
  }
  
  
  /* (non-Javadoc)
   * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
   */
  public void commandAction(Command c, Displayable d)
  {
    if(c == CamViewer.backCommand)
    {
      downloader.cancel();
      CamViewer.display.setCurrent(previous);
    }
    // As on the Add new form, the demo build only shows the demo alert.
    else if(c == CamViewer.addFavouriteCommand) CamViewer.display.setCurrent(CamViewer.demoAlert, this);
  }
  
  
  protected void paint(Graphics g)
  {
    g.setColor(0xffffff);
    g.fillRect(0, 0, getWidth(), getHeight());
    
    if(image != null) g.drawImage(image, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
    else
    {
      g.setColor(0x000000);
      g.drawString(status, getWidth() / 2, getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
    }
  }
  
  
  // Scales the image to fit the screen, or half of its width and height, keeping the proportions
  private Image fit(Image source)
  {
    int boxWidth = getWidth(), boxHeight = getHeight();
    
    if(!CamViewer.instance.settingsForm.isFullScreen()) {boxWidth /= 2; boxHeight /= 2;}
    
    int sourceWidth = source.getWidth(), sourceHeight = source.getHeight();
    
    // The side that reaches its bound first sets the scale.
    int width = boxWidth, height = sourceHeight * boxWidth / sourceWidth;
    
    if(height > boxHeight) {height = boxHeight; width = sourceWidth * boxHeight / sourceHeight;}
    
    if(width < 1) width = 1;
    if(height < 1) height = 1;
    
    int[] sourcePixels = new int[sourceWidth * sourceHeight];
    source.getRGB(sourcePixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
    
    int[] pixels = new int[width * height];
    
    // Nearest source pixel for each target pixel
    for(int y = 0; y < height; ++y)
      for(int x = 0; x < width; ++x)
        pixels[y * width + x] = sourcePixels[(y * sourceHeight / height) * sourceWidth + x * sourceWidth / width];
    
    return Image.createRGBImage(pixels, width, height, true);
  }
}
