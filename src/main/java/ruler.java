/*
 * Shows an image below a two-line text strip and measures the distance between two points the user
 * drags between, in pixels and, when the page gives the image's real size, in those units. The
 * paint method's first call loads the image, waits for it, creates an off-screen buffer and turns
 * the given image size into units per pixel. The mouse listeners then write the start and end
 * points and the distances into the applet's shared fields and call drawIm, which redraws the
 * buffer, copies it to the screen and updates the text strip. drawIm needs bufferG and appG, so it
 * can only run after that first paint.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;

public class ruler extends Applet {
   
   
   public boolean isStandalone = false;
   public final static Cursor cHair=new Cursor(Cursor.CROSSHAIR_CURSOR);
   public final static Cursor cHand=new Cursor(Cursor.HAND_CURSOR);
   public final static Cursor cDefault=new Cursor(Cursor.DEFAULT_CURSOR);
   public final static Color yellow=new Color(255,255,170);
   public final static Color mauve=new Color(200,200,255);
   public int imageNo;
   public MediaTracker tracker;
   //Load an image relative to the document base
   public Image loadImage(String fn){
      Image im=null;
      if (isStandalone){
         im=Toolkit.getDefaultToolkit().getImage(fn);
      }
      else{
         URL srcURL=getDocumentBase();
         try{
            im=getImage(new URL(srcURL,fn));
         }
         catch (MalformedURLException me){}         
      }  
      System.out.println(im);
      tracker.addImage(im,imageNo++);
      return im;
   }
   
   /**
    * The blank off-screen image is also registered with the tracker under the next imageNo.
    */
   public Image setImage(int w, int h){
      Image im=createImage(w,h);
      tracker.addImage(im,imageNo++);
      return im;
   }
      

   //Construct the applet
   public ruler() {
   }
   
   /**
    * Pressing starts a new measurement: both ends move to the press point and all distances return
    * to zero. The press point is only capped at the image's right and bottom edges.
    */
   public static class ML extends MouseAdapter {
   
      private ruler outer;
      public void mousePressed(MouseEvent ke){
         outer.x0 = ke.getX();
         if (outer.x0 > outer.imW) outer.x0 = outer.imW;
         outer.y0 = ke.getY();
         if (outer.y0 > outer.imY2+outer.imH) outer.y0 = outer.imY2+outer.imH;
         outer.xe = outer.x0;
         outer.ye = outer.y0;
         outer.distance = 0;
         outer.xDistance=0;
         outer.yDistance=0;
         outer.drawIm();
      }
      public void mouseReleased(MouseEvent ke){}
      public ML(ruler o){
         super();
         outer=o;
      
      }
   } // ML class
   public static class MML extends MouseMotionAdapter {
   
      private ruler outer;
      public void mouseMoved(MouseEvent ke){}
      /**
       * The dragged end is clamped to the image area, which lies between imY2 and imY2+imH. The
       * pixel distance is then cut down to one decimal, for example 12.37 gives 123 and then 12.3.
       */
      public void mouseDragged(MouseEvent ke){
         outer.xe = ke.getX();
         if (outer.xe < 0) outer.xe=0;
         else if (outer.xe > outer.imW) outer.xe=outer.imW;
         outer.ye = ke.getY();
         if (outer.ye < outer.imY2) outer.ye=outer.imY2;
         else if (outer.ye > outer.imY2+outer.imH) outer.ye=outer.imY2+outer.imH;   
         outer.xDistance=outer.xe-outer.x0;
         outer.yDistance=outer.ye-outer.y0;
         outer.distance=Math.sqrt(outer.xDistance*outer.xDistance+outer.yDistance*outer.yDistance);
         outer.distance=(int)(10*outer.distance)/10.;
         outer.drawIm();
      }
      public MML(ruler o){
         super();
         outer=o;
      }
   } // MML class 
   //Initialize the applet
   public void init() {
      addMouseMotionListener(new MML(this));
      addMouseListener(new ML(this));
      setLayout(null);
      // The text strip spans the applet's width and the imY2 band above the image.
      width=getBounds().width;
      height=getBounds().height;
      label=new TextArea("",2,100,TextArea.SCROLLBARS_NONE);
      label.setBounds(0,0,width,imY2);
      label.setBackground(Color.white);
      add(label, null);
      // get parameters for scale and image
      try{
         imageName=getParameter("image");
         units=getParameter("units");
         xScale=Double.valueOf(getParameter("imagewidth")).doubleValue();
         yScale=Double.valueOf(getParameter("imageheight")).doubleValue();
      }
      catch (Exception e){}	
      setCursor(cHand);
   StringBuffer sb=new StringBuffer("image size: ");
   sb.append(Double.toString(xScale)).append(" ").append(units)
      .append(" x ").append(Double.toString(yScale)).append(" ").append(units);
   scaleString=sb.toString();
   }

   //Start the applet
   public void start() {
   }

   /**
    * For example, a 200x100 image with s 0.5 becomes 100x50.
    */
   public Image scaleImage(Image i, double s){
      return i.getScaledInstance((int)(i.getWidth(null)*s),(int)(i.getHeight(null)*s),Image.SCALE_SMOOTH);
   }
   
   
   public boolean first=true;
   /**
    * y0 starts at -50, so the end markers are drawn off the buffer until the first press.
    */
   public int x0,xe=x0,y0=-50,ye=y0,imW,imH;
   public Graphics appG, bufferG;
   public Image buffer;
   public double displayScale,sourceScale,xScale,yScale,distance,xDistance,yDistance;
   public String imageName,units;
   public Image image;
   public TextArea label;
   public String scaleString;
   public int width,height;
   //Paint the applet
   public void paint(Graphics g) {
      // On the first call, imageNo is reset so that both the loaded image and the buffer use
      // tracker ID 0.
      if (first){
         tracker=new MediaTracker(this);
         imageNo=0;
         image=loadImage(imageName);
         try{	tracker.waitForID(0);}
         catch(InterruptedException ie){};
         appG=getGraphics();
         first=false;
         imW=image.getWidth(null);
         imH=image.getHeight(null);
         imageNo=0;
         // The buffer is imY2 taller than the image, so the image can be drawn below the text
         // band.
         buffer=setImage(imW,imH+imY2);
         try{	tracker.waitForID(0);}
         catch(InterruptedException ie){};
         bufferG=buffer.getGraphics();
         drawIm();
         label.setText("Drag the mouse between a pair of points to find the separation between them.");
      System.out.println("1 "+imW+" "+xScale);
         // This turns the whole-image size into units per pixel. For example, imagewidth 50 over
         // 500 pixels gives 0.1.
         xScale=xScale/imW;
         yScale=yScale/imH;
      System.out.println("2 "+imW+" "+xScale);
         return;
      }
      else{ 
         drawIm();
      }
   };
   /**
    * imY2 is set when the object is built, before init uses it for the text strip.
    */
   public int imY=20,imY2=imY*2;
   public void drawIm(){
      bufferG.drawImage(image,0,imY2,null);
      bufferG.setColor(Color.black);
      // Each end marker is drawn in black and then in white, offset by one pixel, so it shows on
      // both light and dark backgrounds.
      bufferG.drawOval(x0-2,y0-2,6,6);
      bufferG.drawOval(xe-2,ye-2,6,6);
      bufferG.setColor(Color.white);
      bufferG.drawOval(x0-3,y0-3,6,6);
      bufferG.drawOval(xe-3,ye-3,6,6);
      bufferG.drawLine(x0,y0,xe,ye);
      int xNum=(x0+xe)/2;
      int yNum=(y0+ye)/2-5;
      // The readout is kept at least 100 pixels from the right edge. If it lies within 20 pixels
      // of the end point's height, it moves 20 below the end point when yNum is under 100, and 20
      // above it otherwise.
      if (xNum > imW-100) xNum=imW-100;
      if (Math.abs(yNum-ye)<20) yNum = ye + (yNum < 100 ? 20 : -20);
      String num1="";
      String num2=Double.toString(distance)+" pixels";
      if (xScale > 0) {
         num1=num1+"0 "+units;
         if (distance!=0){
            double dist=Math.sqrt(Math.pow(xDistance*xScale,2.)
                                 +Math.pow(yDistance*yScale,2.));
            // decimal exponent of the scaled distance
            int ex=(int)(Math.log(dist)*.434294481903252);
            double mantissa=(int)((dist)/Math.pow(10,ex)
                                 *100+.5)/100d;
            num1=Double.toString(mantissa);
            if (ex!=0){
               num1=num1+(ex>0?"E+":"E")+Integer.toString(ex);
            }		
            num1=num1+" "+units;
         }
      }
      FontMetrics fm=bufferG.getFontMetrics();
      int w2=fm.stringWidth(num2);
      int w1=fm.stringWidth(num1);
      if (w1>w2) w2=w1;
      bufferG.setColor(Color.white);
      // A white box sized to the wider of the two strings covers both text lines, which are 14
      // pixels apart.
      bufferG.fillRect(xNum-1,yNum-11,w2+1,28);
      bufferG.setColor(Color.black);
      bufferG.drawString(num2,xNum,yNum);
      bufferG.drawString(num1,xNum,yNum+14);
      appG.drawImage(buffer,0,0,null);
      StringBuffer lab=new StringBuffer("distance = ");
      // With a scale, the text strip shows the converted distance and the image size; otherwise it
      // shows only the pixel distance.
      if (xScale>0) lab.append(num1).append("\n").append(scaleString);
         else lab.append(num2);
      label.setText(lab.toString());
   }

   
   
   //Run the applet
   public void run(){
   
   }
   //Stop the applet
   public void stop() {
   }

   //Destroy the applet
   public void destroy() {
   }

   //Get Applet information
   public String getAppletInfo() {
      return "Applet Information";
   }

	//Get parameter info
   public String[][] getParameterInfo() {
      return null;
   }

   //Get a parameter from the page, or from the system property of that name when standalone
   public String getParameter(String name) {
      // Standalone runs take parameters such as image, units, imagewidth and imageheight from
      // system properties.
      return isStandalone ? System.getProperty(name) : super.getParameter(name);
   }

   //Run standalone in a frame whose applet area is width x height, as the applet tag gives it
   public static void main(String[] args) {
      ruler applet=new ruler();
      applet.isStandalone=true;
      Frame frame=new Frame("ruler");
      frame.addWindowListener(new WindowAdapter(){
         public void windowClosing(WindowEvent we){System.exit(0);}
      });
      // The applet's size comes from the width and height system properties, or 640x480 if they
      // are not set. It is fixed before pack so that init reads these bounds.
      applet.setPreferredSize(new Dimension(Integer.getInteger("width",640),
                                            Integer.getInteger("height",480)));
      frame.add(applet);
      frame.pack();
      applet.init();
      applet.start();
      frame.setVisible(true);
   }
}
