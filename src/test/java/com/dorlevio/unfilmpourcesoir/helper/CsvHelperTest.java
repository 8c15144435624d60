/*
 * Tests for CsvHelper.createCsv, which writes rows of string arrays to a file named by the given
 * folder and name with ".csv" added. The tests check the exact bytes written and that repeated
 * exports do not leave files open.
 */
package com.dorlevio.unfilmpourcesoir.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.management.UnixOperatingSystemMXBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

public class CsvHelperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesEveryFieldQuotedCommaSeparatedWithCrlfInLatin1() throws Exception {
        CsvHelper.createCsv(Arrays.asList(new String[]{"Titre", "Année"}, new String[]{"Amélie", "2001"}),
                folder.getRoot().getPath(), "library");
        // Both fields are quoted, separated by a comma, and each row ends with CRLF. Each é takes
        // one byte, so each row is 7+1+7+2 = 8+1+6+2 = 17 bytes, 34 in all. UTF-8 would need 36.
        byte[] written = Files.readAllBytes(new File(folder.getRoot(), "library.csv").toPath());
        assertEquals("\"Titre\",\"Année\"\r\n\"Amélie\",\"2001\"\r\n", new String(written, StandardCharsets.ISO_8859_1));
        assertEquals(34, written.length);
    }

    @Test
    public void eachExportClosesItsFile() throws Exception {
        // The open-descriptor count comes from the Unix form of the JVM's OS bean, so this test
        // needs a Unix JVM.
        UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        long open = os.getOpenFileDescriptorCount();
        for (int i = 0; i < 20; i++) {
            CsvHelper.createCsv(Collections.singletonList(new String[]{"Amélie"}), folder.getRoot().getPath(), "export" + i);
        }
        // Leaves a margin of 5 for descriptors the JVM opens on its own. A leak of one per export
        // would add about 20.
        assertTrue(os.getOpenFileDescriptorCount() < open + 5);
    }
}
