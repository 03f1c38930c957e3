package unnamed;

/**
 * Wrapper of a Throwable instance, which can be constructed either with
 * a String message or leave blank.
 */
public final class WrappedException extends RuntimeException
{
   public WrappedException()
   {
      super();
   }

   public WrappedException( final String message )
   {
      super( message );
   }

   /**
    * Cause is kept in its own field; printStackTrace then prints the cause's trace instead of this
    * one.
    */
   public WrappedException( final Throwable cause )
   {
      super();
      this.cause = cause;
   }
   
   public final void printStackTrace()
   {
      if( null == this.cause )
      {
         super.printStackTrace();
      }
      else
      {
         this.cause.printStackTrace();
      }
   }

   public Throwable cause;
}
