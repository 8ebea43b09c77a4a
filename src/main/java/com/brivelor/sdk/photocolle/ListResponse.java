package com.brivelor.sdk.photocolle;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a list of objects. 
 * 
 * <p>
 * Where the number of items count returned is greater than the amount you may
 * be interested in, or when a method is returning a wide variety of objects, 
 * the results will be presented as a list paged by certain maximum length. 
 * <code>ListResponse</code> encapsulates that paged list.
 * 
 * <p>
 * A couple of properties of this class give some information about the original
 * request (and the next page) that has generated the returned list. They 
 * can be used as arguments in further re-requests of the paged list.
 * 
 * <p>
 * The overall number of items will also be available whenever provided by the 
 * service.
 *
 */
public class ListResponse<T extends DTO> {
    
    private final List<T> list = new ArrayList<T>();
    private final int start;
    private final int nextPage;
    /**
     * Not final, because setCount may fill it in after construction; -1 means the service gave no
     * overall count.
     */
    private int count;
    
    
    /* package */ ListResponse(int start, int nextStart, int count) {
        this.start = start;
        this.nextPage = nextStart;
        this.count = count;
    }
    
    /* package */ ListResponse(int start, int nextStart) {
        this(start, nextStart, -1);
    }
    
    /* package */ ListResponse() {
        // Defaults give start -1, next page 0 and an unknown count.
        this(-1, 0, -1);
    }

    /**
     * Get the requested page's offset within the overall list.
     * 
     * @return requested start index
     */
    public int getStart() {
        return start;
    }

    
    /**
     * Get the next page's offset within the overall list. 
     * 
     * @return  the next page index
     */
    public int getNextPage() {
        return nextPage;
    }

    
    /**
     * Get the items in this page of content
     * 
     * @return the list of DTO's in this paged list
     */
    public List<T> getList() {
        // Returns the live backing list, so items added by the caller count toward getCount when
        // no total was set.
        return list;
    }

    /**
     * Set the overall count.
     * 
     * @param count
     */
    void setCount(int count) {
        this.count = count;
    }
    
    /**
     * Get the overall count
     * 
     * @return the overall count
     */
    public int getCount() {
        // A negative count means the total is unknown, so the current page size is returned
        // instead; for example, count -1 with 20 items gives 20.
        return count >= 0 ? count : list.size();
    }
    

}
