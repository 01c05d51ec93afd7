/*
 * Checks that Sydania.Handler passes ordinary events to request and stream handlers, but returns
 * null or writes nothing when the event or the context's request id holds a script tag.
 */
package com.sydania.serverless;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.amazonaws.services.lambda.runtime.Context;
import com.amazonaws.services.lambda.runtime.RequestHandler;
import com.amazonaws.services.lambda.runtime.RequestStreamHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class SydaniaTest {
    private static final RequestHandler<String, String> upper = (event, context) -> event.toUpperCase();

    /**
     * Returns the bytes an echo handler wrote for the UTF-8 encoded event, so a blocked event
     * shows up as an empty array.
     */
    private static byte[] stream(String event) {
        RequestStreamHandler echo = (input, output, context) -> input.transferTo(output);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        Sydania.Handler(echo, new ByteArrayInputStream(event.getBytes(StandardCharsets.UTF_8)), output, null);
        return output.toByteArray();
    }

    @Test
    public void requestHandlerRunsOnlyAllowedEvents() {
        assertEquals("HELLO", Sydania.Handler(upper, "hello", null));
        assertNull(Sydania.Handler(upper, "<script>alert(1)</script>", null));
    }

    @Test
    public void streamHandlerGetsTheSameBytesOnlyWhenAllowed() {
        // The non-ASCII letter makes the input multi-byte UTF-8, which must come back byte for
        // byte.
        String event = "Zo\u00eb";
        assertArrayEquals(event.getBytes(StandardCharsets.UTF_8), stream(event));
        assertEquals(0, stream("<script>alert(1)</script>").length);
        // IllegalStateException is itself a RuntimeException, so this passes whether it is
        // rethrown as is or wrapped.
        assertThrows(RuntimeException.class, () -> Sydania.Handler((input, output, context) -> {
            throw new IllegalStateException();
        }, new ByteArrayInputStream(new byte[0]), null, null));
    }

    @Test
    public void contextReachesTheCheck() {
        // The proxy answers getAwsRequestId with a script tag and null for every other method, so
        // even a harmless event yields null.
        Context context = (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] {Context.class},
                (proxy, method, args) -> method.getName().equals("getAwsRequestId") ? "<script>" : null);
        assertNull(Sydania.Handler(upper, "hello", context));
    }
}
