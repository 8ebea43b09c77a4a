package com.brivelor.sdk.photocolle;

import java.util.ArrayList;
import java.util.List;

/**
 * An exception representing a partial or total failure in uploading content to
 * the photocolle service.
 * 
 * You can use {@link #getErrorItems()} to return a list of {@link ErrorItem}, 
 * which in its turn provides the error item and its corresponding ErrorCode.
 * 
 */
public class UploadException extends BaseApplicationLayerException {

    private static final long serialVersionUID = 1L;

    /* package */ UploadException(List<ErrorItem> errorItems) {
        // A null list is accepted and leaves the exception with no error items.
        if (errorItems != null) {
            // Copies the entries, so later changes to the caller's list do not show up here.
            this.errorItems.addAll(errorItems);
        }
    }

    /**
     * Returns a list with all the error items, along with their ErrorCodes (indicating the error).
     * 
     * @return List with ErrorItems.
     */
    public List<ErrorItem> getErrorItems() {
        // Returns the internal list itself, so callers can change it.
        return errorItems;
    }

    /**
     * A pair that represents an error item and it's ErrorCode (indicating the error).
     *
     */
    public static class ErrorItem {

        private String item = null;

        private ErrorCode errorCode = null;

        /* package */ ErrorItem(String item, ErrorCode errorCode) {
            this.item = item;
            this.errorCode = errorCode;
        }

        /**
         * Returns the identifier of the item causing the error.
         * 
         * @return The identifier.
         */
        public String getItem() {
            return item;
        }

        /**
         * Returns the error
         * 
         * @return The Error Code.
         */
        public ErrorCode getErrorCode() {
            return errorCode;
        }
    }

    /**
     * Field initialisers run before the constructor body, so this list already exists when the
     * constructor adds to it.
     */
    private final List<ErrorItem> errorItems = new ArrayList<ErrorItem>();
}
