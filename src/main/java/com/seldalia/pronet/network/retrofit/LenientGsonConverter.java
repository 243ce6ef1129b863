/*
 * Bridges Retrofit 1 and Gson. Retrofit calls fromBody once per reply to decode the stream into
 * the callback's type, and toBody once per request to encode the @Body object. Both directions use
 * the one Gson passed to the constructor, so its settings shape both the request keys and the
 * reply mapping.
 */
package com.seldalia.pronet.network.retrofit;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * Retrofit converter around the given Gson. Replies are read with a lenient JsonReader, so bodies
 * that are not strict JSON (unquoted names, single quotes, a bare string) still parse. Requests are
 * written as a UTF-8 JSON body.
 */
public class LenientGsonConverter implements Converter {

    private static final String CHARSET = "UTF-8";

    /**
     * Shared by fromBody and toBody; swapping it changes how both requests and replies are named
     * and parsed.
     */
    private final Gson gson;

    public LenientGsonConverter(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        // The reply's own charset wins; UTF-8 when its content type names none.
        String charset = body.mimeType() != null ? MimeUtil.parseCharset(body.mimeType(), CHARSET) : CHARSET;
        // Declared outside the try so that finally can close it even when gson.fromJson fails
        // partway through.
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(body.in(), charset);
            JsonReader jsonReader = new JsonReader(isr);
            // Without this flag, Gson's reader rejects the non-strict input and fromBody ends in
            // ConversionException.
            jsonReader.setLenient(true);
            return gson.fromJson(jsonReader, type);
        } catch (IOException | JsonParseException e) {
            // Read errors and malformed JSON both become ConversionException, which Retrofit 1
            // passes to the callback's failure().
            throw new ConversionException(e);
        } finally {
            if (isr != null) {
                try {
                    // Closing the reader also closes body.in(). A failure here is ignored because
                    // parsing has already returned or thrown.
                    isr.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    public TypedOutput toBody(Object object) {
        try {
            // Example: an object with Status 1 becomes the bytes of {"Status":1} under the content
            // type application/json; charset=UTF-8.
            return new TypedByteArray("application/json; charset=" + CHARSET, gson.toJson(object).getBytes(CHARSET));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so getBytes is not expected to reach this
            // branch.
            throw new AssertionError(e);
        }
    }
}
