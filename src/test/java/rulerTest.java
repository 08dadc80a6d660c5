/*
 * Drives the ruler program through its main entry point and as a hosted applet, then checks the
 * label text after simulated mouse drags on a generated 200 x 100 image. start sets system
 * properties, calls main and hands back the visible ruler once painted. drag feeds press and drag
 * events to it on the event thread. Tests that start more than once call closeFrames in between,
 * so the next start finds only the new window and reads fresh properties.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Path;
import java.util.Map;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

//Runs under a display (xvfb-run); each test measures on a 200 x 100 image
public class rulerTest {

   @TempDir
   public Path dir;

   @AfterEach
   public void closeFrames() {
      // Clearing these properties matters because later tests rely on a missing imagewidth to fall
      // back to pixels.
      for (Frame f : Frame.getFrames()) f.dispose();
      for (String name : new String[]{"image","imagewidth","imageheight","units"}) System.clearProperty(name);
   }

   public String photo() throws Exception {
      File f=dir.resolve("photo.png").toFile();
      // A blank image is enough, since only its 200 x 100 size affects the measurements.
      ImageIO.write(new BufferedImage(200,100,BufferedImage.TYPE_INT_RGB),"png",f);
      return f.getPath();
   }

   //Starts the program as a user does, with these system properties, and waits for its first paint
   public ruler start(String... props) throws Exception {
      System.setProperty("image",photo());
      // Properties come as name, value pairs, so an odd count throws when it reads past the end.
      for (int i=0; i<props.length; i+=2) System.setProperty(props[i],props[i+1]);
      ruler.main(new String[0]);
      // Frames disposed by closeFrames are no longer displayable, so only the window that main
      // just opened matches.
      for (Frame f : Frame.getFrames())
         if (f.isDisplayable()) return painted((ruler)f.getComponent(0));
      throw new AssertionError("no window");
   }

   public static ruler painted(ruler r) throws Exception {
      // Waits at most 500 x 10 ms while first is still set, then flushes the event queue so
      // painting has finished.
      for (int i=0; i<500 && r.first; i++) Thread.sleep(10);
      EventQueue.invokeAndWait(() -> {});
      return r;
   }

   //Presses at (x0,y0), drags to (x1,y1) and returns the label's text
   public static String drag(ruler r, int x0, int y0, int x1, int y1) throws Exception {
      // Both events run in one event-thread task, so the label is read only after the handlers
      // have run.
      EventQueue.invokeAndWait(() -> {
         r.dispatchEvent(new MouseEvent(r,MouseEvent.MOUSE_PRESSED,0,InputEvent.BUTTON1_DOWN_MASK,x0,y0,1,false,1));
         r.dispatchEvent(new MouseEvent(r,MouseEvent.MOUSE_DRAGGED,0,InputEvent.BUTTON1_DOWN_MASK,x1,y1,0,false,1));
      });
      return r.label.getText();
   }

   @Test
   public void measuresInUnitsThroughMain() throws Exception {
      ruler r=start("imagewidth","10","imageheight","5","units","cm");
      // The drag covers 100 of 200 pixels, and 10 cm / 200 = 0.05 cm per pixel gives 5.0 cm.
      assertEquals("distance = 5.0 cm\nimage size: 10.0 cm x 5.0 cm",drag(r,20,80,120,80));
   }

   @Test
   public void measuresWhenScaleIsMissingOrUnparsable() throws Exception {
      assertEquals("distance = 100.0 pixels",drag(start(),20,80,120,80));
      closeFrames();
      assertEquals("distance = 100.0 pixels",drag(start("imagewidth","ten","imageheight","5"),20,80,120,80));
      closeFrames();
      // An unparsable height still leaves the width scale in use, so only the first line is
      // checked.
      assertEquals("distance = 5.0 cm",drag(start("imagewidth","10","imageheight","five","units","cm"),20,80,120,80).split("\n")[0]);
   }

   @Test
   public void verticalDragEndsAtPointer() throws Exception {
      ruler r=start("imagewidth","10","imageheight","5","units","cm");
      assertEquals("distance = 4.0 cm",drag(r,50,50,50,130).split("\n")[0]);
      // The distance field holds pixels: 130 - 50 = 80, and 80 x 0.05 gives the 4.0 cm shown.
      assertEquals(80.0,r.distance);
   }

   @Test
   public void dragStopsAtRightAndBottomEdges() throws Exception {
      // Without the edge stop the distance would be about 326.5, since the drag covers 250 across
      // and 210 down.
      assertEquals("distance = 70.7 pixels",drag(start(),150,90,400,300));
   }

   @Test
   public void writesLargeAndSmallDistancesWithExponent() throws Exception {
      // 5000 m / 200 = 25 m per pixel, so 100 pixels gives 2500 m, shown as 2.5E+3.
      assertEquals("distance = 2.5E+3 m",drag(start("imagewidth","5000","imageheight","1","units","m"),20,80,120,80).split("\n")[0]);
      closeFrames();
      assertEquals("distance = 0.5E-2 m",drag(start("imagewidth","0.01","imageheight","1","units","m"),20,80,120,80).split("\n")[0]);
   }

   //A page hosts the applet: the image is found relative to the document base, then the instruction shows
   @Test
   public void hostedFindsImageAndShowsInstruction() throws Exception {
      photo();
      Map<String,String> params=Map.of("image","photo.png");
      AppletContext context=(AppletContext)Proxy.newProxyInstance(getClass().getClassLoader(),
         new Class<?>[]{AppletContext.class},
         (p,m,a) -> m.getName().equals("getImage") ? Toolkit.getDefaultToolkit().getImage((URL)a[0]) : null);
      AppletStub stub=(AppletStub)Proxy.newProxyInstance(getClass().getClassLoader(),
         new Class<?>[]{AppletStub.class},
         (p,m,a) -> switch (m.getName()) {
            case "getParameter" -> params.get(a[0]);
            // The document base is the temp directory, so the relative name "photo.png" resolves
            // to the file written by photo().
            case "getDocumentBase" -> dir.toUri().toURL();
            case "getAppletContext" -> context;
            default -> null;
         });
      ruler r=new ruler();
      r.setStub(stub);
      Frame frame=new Frame();
      // With no layout manager, the 300 x 200 size set next is kept.
      frame.setLayout(null);
      frame.add(r);
      r.setSize(300,200);
      frame.setSize(300,200);
      r.init();
      r.start();
      frame.setVisible(true);
      painted(r);
      assertEquals(200,r.imW);
      assertEquals("Drag the mouse between a pair of points to find the separation between them.",r.label.getText());
   }
}
