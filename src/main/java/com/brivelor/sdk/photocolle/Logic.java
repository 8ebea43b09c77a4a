package com.brivelor.sdk.photocolle;

import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Define the operation to be done by Photocolle. This is used along with a {@link Command} in order
 * to download a response from Photocolle and transfer it to the client code.
 * 
 * <p>
 * Any classes implementing this interface are free to define parameters for createRequest an
 * parseResponse. These parameters are defined generically in the Logic interface.
 * 
 * <p>
 * The Logic has two main methods - {@link #createRequest(URL, Object)} which 
 * creates the HTTP request to interact with the service in question, and
 * {@link #parseResponse(HttpResponse)} which interprets the service 
 * response and returns it to the client code.
 *
 * @param <ARGTYPE> an argument object specifying any extra information required 
 * to create the HTTP request. Implementers do not need to provide an 
 * implementation of ARGTYPE. Any arguments required other than the URL, such
 * as specifying offsets or anything else, can be passed in this way.
 * @param <RETURNTYPE> the type returned by calling the Logic method.
 */
interface Logic<ARGTYPE, RETURNTYPE> {
    
    /**
     * Processes an HttpResponse into the generic RETURNTYPE;
     * 
     * @param response
     * @return the extracted response value
     * @throws HttpException
     * @throws ApplicationLayerException
     * @throws ResponseBodyParseException
     * @throws UploadException
     * @throws InvalidTokenException
     */
    RETURNTYPE parseResponse(HttpResponse response) throws HttpException, 
            ApplicationLayerException, ResponseBodyParseException, 
            UploadException, InvalidTokenException;
    
    
    /**
     * Builds an {@link HttpUriRequest} to send to Photocolle with any required
     * parameters.
     * 
     * @param location endpoint URL
     * @param args (optional) - any other parameters required
     * @return  a request object
     */
    HttpUriRequest createRequest(URL location, ARGTYPE args);
    
    
    /**
     * Get the default URL for the resource targeted by this Logic object. 
     *  
     * @return the default URL, or null if this Logic has no default URL. 
     */
    URL getDefaultUrl();
    
}
