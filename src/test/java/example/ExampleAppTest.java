/*
 * Drives the ExampleApp endpoints through MockMvc and captures console output to check both
 * responses and log lines. Failures are asserted on the exception that MockMvc rethrows, by its
 * root cause ApiException and its message, rather than on an error status.
 */
package example;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;

import common.base.tools.exception.ApiException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
class ExampleAppTest {
    @Autowired
    MockMvc mvc;

    @Test
    void webApiCallCountsTimesAndSetsCacheControl(CapturedOutput out) throws Exception {
        // appVer=2 equals minVersion, so the call passes.
        mvc.perform(get("/hello?appVer=2"))
                .andExpect(content().string("hello"))
                .andExpect(header().string("Cache-Control", "max-age=60"));
        // The name logged for /hello is hello, not its path.
        assertThat(out).contains("API:[hello] requests:[", "API:[hello] time:[");
    }

    @Test
    void webApiCallRejectsMissingBadOrOldVersion() {
        // An absent, an unparsable and a too-low appVer all give the same Unsupported version
        // failure against minVersion 2.
        assertFails("/hello", "Unsupported version");
        assertFails("/hello?appVer=x", "Unsupported version");
        assertFails("/hello?appVer=1", "Unsupported version");
    }

    @Test
    void webApiCallTurnsFailureIntoInternalError(CapturedOutput out) {
        assertFails("/square?n=x", "Internal error");
        assertThat(out).contains("API:[/square] Exception:[java.lang.NumberFormatException", "at example.ExampleApp$Api.square");
        // Negative n reaches the endpoint's own ApiException, and the root cause must still hold
        // its code 400.
        assertThatThrownBy(() -> mvc.perform(get("/square?n=-1"))).getRootCause().hasFieldOrPropertyWithValue("code", 400);
    }

    @Test
    void webApiStatisticsTimesUnlessSwitchedOff(CapturedOutput out) throws Exception {
        mvc.perform(get("/stats")).andExpect(content().string("timed"));
        // A second request makes the shared totals reach calls:[2] for this name.
        mvc.perform(get("/stats"));
        mvc.perform(get("/quiet/ping")).andExpect(content().string("untimed"));
        assertThat(out).contains("API:[stats-named] time:[").contains("calls:[2]").doesNotContain("quiet");
    }

    /**
     * Checks that a request fails with an ApiException root cause carrying exactly the given
     * message.
     */
    private void assertFails(String uri, String message) {
        assertThatThrownBy(() -> mvc.perform(get(uri)))
                .hasRootCauseInstanceOf(ApiException.class)
                .hasRootCauseMessage(message);
    }
}
