/*
 * Example, not part of the product: does the portal desktop's part for the URL scraper channel.
 * It gives the channel its properties and a request, and prints the channel's content.
 *
 *   URLScraperExample url [timeout-seconds [inputEncoding]]
 */
package examples;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.sun.portal.desktop.RequestThreadLocalizer;
import com.sun.portal.providers.urlscraper.URLScraperProvider;

public class URLScraperExample {

    public static void main(String[] args) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader("Accept-Language", "en");
        RequestThreadLocalizer.set(request);
        URLScraperProvider channel = new URLScraperProvider();
        channel.init("URLScraper", request);
        channel.setStringProperty("url", args[0]);
        channel.setStringProperty("timeout", args.length > 1 ? args[1] : "30");
        if (args.length > 2)
            channel.setStringProperty("inputEncoding", args[2]);
        System.out.println(channel.getContent(request, new MockHttpServletResponse()));
    }
}
