package app.util;

/**
* <p>
* Thrown when a font file cannot be found in the assets.
*/
public final class FontNotFoundException extends Exception
{
	/**
	 * default constructor.
	 */
    public FontNotFoundException()
    {
        super();
    }
    
    /**
	 * 
	 * @param message - holds the exception message.
	 */
    public FontNotFoundException(String message)
    {
        // Typefaces.loadFont puts the font name it could not find in this message.
        super(message);
    }
}
