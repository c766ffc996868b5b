package com.garnedor.hussar.support.security.integration.authentication;

import com.garnedor.hussar.platform.core.annotation.Inner;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Controllers that the tests call besides the example's one.
 */
public class TestControllers {

    @RestController
    public static class OpenController {

        @Inner
        @GetMapping("/test/inner-method")
        public String innerMethod() {
            return "inner-method";
        }

        @GetMapping("/test/open")
        public String open() {
            return "open";
        }
    }

    @Inner
    @RestController
    public static class InnerController {

        @GetMapping("/test/inner-class")
        public String innerClass() {
            return "inner-class";
        }
    }
}
