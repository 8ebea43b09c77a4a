package com.brivelor.sdk.photocolle;

import java.util.Date;

/**
 * Base class for filters that act on a {@link Date} 
 */
public abstract class DateFilter {
    
    /**
     * Left unset by the constructor here, so subclasses assign it before getDate or getFilterValue
     * is used.
     */
    protected Date date;

    /* package */ DateFilter() {
        
    }
    
    /**
     * Get the date
     * 
     * @return the date
     */
    public Date getDate() {
        return date;
    }
    
    
    /**
     * Get the name of the filter.
     * 
     * @return  the filter name
     */
    public abstract String getFilterName();

    /**
     * Get the filter value.
     * 
     * @return a UTC formatted Date 
     */
    public String getFilterValue() {
        // The filter value is the stored date rendered as a UTC string.
        return MiscUtils.formatAsUTC(date);
    }
    
}
