/*
 * A checked exception with no message or cause; callers must catch or declare it.
 */
package net.ixlalor.feedback.log;

public class LowSpaceException extends Exception {
    public LowSpaceException(){
        super();
    }
}
