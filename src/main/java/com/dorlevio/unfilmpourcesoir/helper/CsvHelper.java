/*
 * Writes rows of string arrays to "<path>/<name>.csv" using FastCSV's CsvWriter, with commas
 * between fields, CRLF line ends and every field quoted. The file is closed even when writing
 * fails, and an IOException goes to the caller.
 */
package com.dorlevio.unfilmpourcesoir.helper;

import de.siegmar.fastcsv.writer.CsvWriter;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.Collection;

public class CsvHelper {

    public static void createCsv(Collection<String[]> data, String path, String name) throws IOException {
        // FileOutputStream replaces any existing file with that name. The ISO-8859-1 writer cannot
        // store characters outside Latin-1 as themselves.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(path + "/" + name + ".csv"),
                Charset.forName("ISO-8859-1")));
        CsvWriter csvWriter = new CsvWriter();

        csvWriter.setFieldSeparator(',');

        csvWriter.setLineDelimiter("\r\n".toCharArray());
        // Every field is quoted, so a value holding a comma, such as "Paris, TX", stays one field.
        csvWriter.setAlwaysDelimitText(true);

        try {
            csvWriter.write(writer, data);
        } finally {
            writer.close();
        }
    }
}
