// Stand-in for the XSeries library (relocated under org.renvaro.libs.xseries): a profile that can't be found or read.
package org.renvaro.libs.xseries.profiles.exceptions;

public class ProfileException extends RuntimeException {
    public ProfileException(String message) {
        super(message);
    }
}
