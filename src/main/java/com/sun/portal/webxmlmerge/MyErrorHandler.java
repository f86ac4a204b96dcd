package com.sun.portal.webxmlmerge;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Class MyErrorHandler
 */
public class MyErrorHandler implements ErrorHandler {

    /**
     * The file name.
     */
    private String myFileName;
    
    /**
     * Sets the file name.
     * 
     * @param fileName the file name.
     */
    public void setFilename(String fileName) { 
        // The name is kept only for the messages printed by error and fatalError, so it must be
        // set before each parse for the messages to name the right file.
        myFileName = fileName; 
    }

    /**
     * Receive notification of a warning.
     *
     * A SAX parser will use this method to report conditions that are
     * not errors or fatal errors as defined by the XML recommendation.
     *
     * Warnings are ignored.
     *
     * @param e The error information encoded as an exception.
     * @exception org.xml.sax.SAXException Any SAX exception, possibly
     *            wrapping another exception.
     * @see org.xml.sax.SAXParseException
     */
    public void warning (SAXParseException e) throws SAXException 
        { 
        }

    /**
     * Receive notification of a recoverable error.
     *
     * This corresponds to the definition of "error" in section 1.2
     * of the W3C XML 1.0 Recommendation.  For example, a validating
     * parser would use this callback to report the violation of a
     * validity constraint.  The file name and line number are
     * printed to standard error.
     *
     * @param e The error information encoded as an exception.
     * @exception org.xml.sax.SAXException Any SAX exception, possibly
     *            wrapping another exception.
     * @see org.xml.sax.SAXParseException
     */
    public void error (SAXParseException e) throws SAXException 
        {
        // Returning normally lets the parser carry on after a recoverable error, so a file with
        // such errors is still merged.
        System.err.println("ERROR: " + myFileName);
        System.err.println("Line: " + e.getLineNumber());
        }

    /**
     * Receive notification of a non-recoverable error.  
     * The file name and line number are printed to standard error.
     * 
     * @param e The error information encoded as an exception.
     * @exception org.xml.sax.SAXException Any SAX exception, possibly
     *            wrapping another exception.
     * @see org.xml.sax.SAXParseException
     */
    public void fatalError (SAXParseException e) throws SAXException 
        {
        // Only the name and line are printed; the parser may still stop after this call, and the
        // exception then reaches the caller's catch.
        System.err.println("FATAL ERROR: " + myFileName);
        System.err.println("Line: " + e.getLineNumber());
        }
}
