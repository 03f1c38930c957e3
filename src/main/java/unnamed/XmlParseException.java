/*
 * Carries a parse error whose message joins the text, the parser position and the cause.
 * printStackTrace prints that message, then the cause's own trace, while holding System.err.
 */
package unnamed;

public final class XmlParseException extends Exception
{

	public Throwable cause;

	public XmlParseException ( String msg, XmlParser xp, Throwable cause ) 
	{
		// Example: msg "bad tag" with a cause gives "bad tag (position:…) caused by: …". Null
		// parts are left out.
		super(  
				( msg == null ? "" : msg + " " )
				+
				( xp == null ? "" : "(position:" + xp.getPositionDescription() + ") " )
				+
				( cause == null ? "" : "caused by: " + cause )
		);
		this.cause = cause;
	}

	public final void printStackTrace()
	{
		if ( cause == null )
		{
			super.printStackTrace();
			return;
		}
		// Else ...
		synchronized ( System.err )
		{
			System.err.println( super.getMessage() + "; nested exception is:" );
			cause.printStackTrace();
		}
	}

}// XmlParseException
