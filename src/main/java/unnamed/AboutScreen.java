package unnamed;

import ralnevel.FeedSpirit;

import java.util.Calendar;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

public final class AboutScreen extends BaseScreen
{
   private Form aboutForm = new Form( "About" );

   public AboutScreen( final FeedSpirit spirit )
   {
      super( spirit );

      // If the logo resource or any later item fails, the stack trace is printed and the form
      // keeps only the items appended before the failure; the back command is still added
      // afterwards.
      try
      {
         // The 240-wide spacers only add vertical gaps, 5 pixels above the logo and 20 pixels
         // between text blocks.
         aboutForm.append( new Spacer( 240, 5 ) );
         aboutForm.append( new ImageItem( null, Image.createImage( "/logo.png" ), ImageItem.LAYOUT_CENTER, null ) );
         aboutForm.append( new StringItem( null, "FeedSpirit Mobile Reader " + FeedSpirit.appVersion
            + "\n"
            + "http://www.reader.example/\n"
            + "Copyright (c) 2005-" + Calendar.getInstance().get( Calendar.YEAR ) + " Acme Software Ltd.\n"
            + "All rights reserved.\n" ) );
         aboutForm.append( new Spacer( 240, 20 ) );
         aboutForm.append( new StringItem( null,
            "This product includes KXML2 parser developed by Jane Example, Sampletown. http://kxml.sourceforge.net/\n" ) );
         aboutForm.append( new Spacer( 240, 20 ) );
         aboutForm.append( new StringItem( null, "This product includes TinyLine Software (GZIP decoder) developed by John Example. http://www.tinyline.com/\n" ) );
      }
      catch( Throwable e )
      {
         e.printStackTrace();
      }

      this.aboutForm.addCommand( BaseScreen.backCommand );
      this.aboutForm.setCommandListener( this );
   }

   public final void refresh()
   {
   }

   public final Displayable getDisplayable()
   {
      return this.aboutForm;
   }
}
