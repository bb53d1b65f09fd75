/*
 * Runs a JMeter test plan given as an input document and returns the result log as a document.
 * doExecute writes the input to a uniquely named .jmx file, derives a matching .jtl path, and
 * configures a Runner with the JMeter home, both paths, the proxy settings and a list of
 * jmeter.save.saveservice properties built from the ConfigurationBean. It then runs it, reads the
 * .jtl back as text/xml or text/plain, and deletes both files. init and getConfigurationBean must
 * run before doExecute, because it reads the status and confBean fields they set. Any exception is
 * caught: files created so far are deleted, the status is set to error and a document with the
 * exception text is returned.
 */
package de.lanritro.integration.adapter.jmeter;

import de.lanritro.integration.adapter.annotations.AdapterDescription;
import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.config.X4ConfigFactory;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The settings class named here is the type getConfigurationBean creates and doExecute reads.
 */
@RequiresLicense(violationReaction = Reaction.Log)
@AdapterDescription(displayName = "JMeter Test Execution", category = "System Administration", description = "Executes a JMeter test plan "
		+ "and returns the test results as XML document.", configurationBeanClass = ConfigurationBean.class, version = "1.0.0")
public class JMeterAdapter implements Adapter {

	/**
	 * Set only by init; doExecute calls setError on it for null input and for any caught
	 * exception.
	 */
	private Status status;
	/**
	 * Replaced by every getConfigurationBean call, so doExecute reads whichever instance was
	 * handed out last.
	 */
	private ConfigurationBean confBean;
	private static final Logger LOGGER = LoggerFactory
			.getLogger(JMeterAdapter.class);
	/**
	 * Supplies the localized message logged when doExecute gets no input.
	 */
	private static final ResourceBundle BUNDLE = ResourceBundle
			.getInstance("de/lanritro/integration/general_bundle");
	/**
	 * Stays null when x4.temporaryDir is not configured; the files then go to java.io.tmpdir.
	 */
	private static String jMeterTempDir;
	static {
		// Runs once when the class is loaded, so every adapter instance shares one directory. For
		// example, a configured value of "/data/tmp" gives "/data/tmp/jmeter/".
		String x4TempDir = X4ConfigFactory.get().getValue(
				"x4.temporaryDir");
		if (x4TempDir != null) {
			// Create dir if required
			jMeterTempDir = x4TempDir.concat(File.separator + "jmeter"
					+ File.separator);
			File dir = new File(jMeterTempDir);
			if (!dir.exists()) {
				// The result of mkdirs is not checked; if the directory still does not exist,
				// createTempFile in doExecute throws IOException and the run ends on the error
				// path.
				dir.mkdirs();
			}
		}
	}

	/**
	 * Nothing to release here; doExecute deletes its own temporary files.
	 */
	public void cleanup() throws AdapterException {
	}

	/**
	 * Each call builds a fresh bean and keeps it in confBean, discarding any earlier one and its
	 * values.
	 */
	@Override
	public Object getConfigurationBean() {
		confBean = new ConfigurationBean();
		return confBean;
	}

	/**
	 * Exposed as the adapter's "Execute" operation. On success it returns the result log; on
	 * failure it returns a document holding the error text instead of throwing.
	 */
	@AdapterOperation(name = "Execute")
	public X4Document doExecute(X4Document input) {

		// Declared outside the try so the catch block can delete whichever files have been
		// assigned before the failure.
		X4Document output = null;
		File resultLog = null;
		File testPlan = null;

		try {

			// Checked before any file is created, so nothing needs cleaning up; the returned
			// document carries the text "Input is null." and a null MIME type.
			if (input == null) {
				LOGGER.error(BUNDLE.getString("general_no_input"));

				status.setError();

				return X4DocumentFactory.createX4Document("Input is null.",
						"UTF-8", null);
			}

			// The bytes are copied unchanged, so the input must already be a complete .jmx plan.
			InputStream is = input.getAsInputStream();
			// The file name is created unique in the folder, e.g. jMeterTempDir + "plan1234.jmx".
			String uniqueNamePlan = File.createTempFile("plan", ".jmx",
					jMeterTempDir == null ? null : new File(jMeterTempDir)).getPath();

			// The try-with-resources closes the file before the runner is configured, so the whole
			// plan is on disk when JMeter reads it.
			try (FileOutputStream fos = new FileOutputStream(uniqueNamePlan)) {
				byte buf[] = new byte[1024];
				int len;
				// read returns -1 at end of stream, which ends the loop; each pass writes only the
				// len bytes actually read, not the whole 1024-byte buffer.
				while ((len = is.read(buf)) > 0) {
					fos.write(buf, 0, len);
				}
				fos.flush();
			}

			Runner runner = new Runner();
			// A null jmeterHome makes this constructor throw NullPointerException, which the catch
			// block turns into an error document.
			File jmeterHome = new File(confBean.getJmeterHome());

			runner.setJmeterHome(jmeterHome);

			testPlan = new File(uniqueNamePlan);
			runner.setTestPlan(testPlan);

			// The plan's unique name with the extension .jtl instead of .jmx.
			String uniqueNameResult = uniqueNamePlan.replaceFirst("\\.jmx$", ".jtl");
			// createTempFile always adds the .jmx suffix, so this anchored replace always matches,
			// e.g. ".../plan1234.jmx" becomes ".../plan1234.jtl" in the same directory.
			resultLog = new File(uniqueNameResult);
			runner.setResultLog(resultLog);

			// Proxy values are forwarded unchanged, null included, whether or not a proxy is
			// configured.
			runner.setProxyHost(confBean.getProxyHost());
			runner.setProxyPort(confBean.getProxyPort());
			runner.setProxyUser(confBean.getProxyUser());
			runner.setProxyPass(confBean.getProxyPass());

			// Output Format
			Property outputFormatProperty = new Property();
			outputFormatProperty
					.setName("jmeter.save.saveservice.output_format");

			// A value other than exactly "xml" selects csv; null throws here and the run ends on
			// the error path.
			if (confBean.getOutputFormat().equals("xml")) {
				outputFormatProperty.setValue("xml");
			} else {
				outputFormatProperty.setValue("csv");
			}
			runner.addProperty(outputFormatProperty);



			// Data Type
			Property dataTypeProperty = new Property();
			dataTypeProperty.setName("jmeter.save.saveservice.data_type");

			// Each boolean option follows this pattern: the property is always added, with the
			// string "true" or "false" copied from the bean.
			if (confBean.isDataType()) {
				dataTypeProperty.setValue("true");

			} else {
				dataTypeProperty.setValue("false");
			}
			runner.addProperty(dataTypeProperty);

			// Label
			Property labelProperty = new Property();
			labelProperty.setName("jmeter.save.saveservice.label");

			if (confBean.isLabel()) {
				labelProperty.setValue("true");

			} else {
				labelProperty.setValue("false");
			}
			runner.addProperty(labelProperty);

			// Response Code
			Property responseCodeProperty = new Property();
			responseCodeProperty
					.setName("jmeter.save.saveservice.response_code");

			if (confBean.isResponseCode()) {
				responseCodeProperty.setValue("true");

			} else {
				responseCodeProperty.setValue("false");
			}
			runner.addProperty(responseCodeProperty);

			// Response Data
			Property responseDataProperty = new Property();
			responseDataProperty.setName("jmeter.save.saveservice.response_data");

			if (confBean.isResponseData()) {
				responseDataProperty.setValue("true");

			} else {
				responseDataProperty.setValue("false");
			}
			runner.addProperty(responseDataProperty);

			// Response Message
			Property responseMessageProperty = new Property();
			responseMessageProperty
					.setName("jmeter.save.saveservice.response_message");

			if (confBean.isResponseMessage()) {
				responseMessageProperty.setValue("true");

			} else {
				responseMessageProperty.setValue("false");
			}
			runner.addProperty(responseMessageProperty);

			// Successfull
			Property successfulProperty = new Property();
			successfulProperty.setName("jmeter.save.saveservice.successful");

			if (confBean.isSuccessful()) {
				successfulProperty.setValue("true");

			} else {
				successfulProperty.setValue("false");
			}
			runner.addProperty(successfulProperty);

			// Thread Name
			Property threadNameProperty = new Property();
			threadNameProperty.setName("jmeter.save.saveservice.thread_name");

			if (confBean.isThreadName()) {
				threadNameProperty.setValue("true");

			} else {
				threadNameProperty.setValue("false");
			}
			runner.addProperty(threadNameProperty);

			// Time
			Property timeProperty = new Property();
			timeProperty.setName("jmeter.save.saveservice.time");

			if (confBean.isTime()) {
				timeProperty.setValue("true");

			} else {
				timeProperty.setValue("false");
			}
			runner.addProperty(timeProperty);

			// Sub Results
			Property subresultsProperty = new Property();
			subresultsProperty.setName("jmeter.save.saveservice.subresults");

			if (confBean.isSubresults()) {
				subresultsProperty.setValue("true");

			} else {
				subresultsProperty.setValue("false");
			}
			runner.addProperty(subresultsProperty);

			// Assertions
			Property assertionsProperty = new Property();
			assertionsProperty.setName("jmeter.save.saveservice.assertions");

			if (confBean.isAssertions()) {
				assertionsProperty.setValue("true");

			} else {
				assertionsProperty.setValue("false");
			}
			runner.addProperty(assertionsProperty);

			// Latency
			Property latencyProperty = new Property();
			latencyProperty.setName("jmeter.save.saveservice.latency");

			if (confBean.isLatency()) {
				latencyProperty.setValue("true");

			} else {
				latencyProperty.setValue("false");
			}
			runner.addProperty(latencyProperty);

			// Sampler Data
			Property samplerDataProperty = new Property();
			// The key is camel case here, unlike the underscore style of most other keys.
			samplerDataProperty.setName("jmeter.save.saveservice.samplerData");

			if (confBean.isSamplerData()) {
				samplerDataProperty.setValue("true");

			} else {
				samplerDataProperty.setValue("false");
			}
			runner.addProperty(samplerDataProperty);

			// Response Headers
			Property responseHeadersProperty = new Property();
			responseHeadersProperty
					.setName("jmeter.save.saveservice.responseHeaders");

			if (confBean.isResponseHeaders()) {
				responseHeadersProperty.setValue("true");

			} else {
				responseHeadersProperty.setValue("false");
			}
			runner.addProperty(responseHeadersProperty);

			// Request Headers
			Property requestHeadersProperty = new Property();
			requestHeadersProperty
					.setName("jmeter.save.saveservice.requestHeaders");

			if (confBean.isRequestHeaders()) {
				requestHeadersProperty.setValue("true");

			} else {
				requestHeadersProperty.setValue("false");
			}
			runner.addProperty(requestHeadersProperty);

			// Encoding
			Property encodingProperty = new Property();
			encodingProperty.setName("jmeter.save.saveservice.encoding");

			if (confBean.isEncoding()) {
				encodingProperty.setValue("true");

			} else {
				encodingProperty.setValue("false");
			}
			runner.addProperty(encodingProperty);

			// Bytes
			Property bytesProperty = new Property();
			bytesProperty.setName("jmeter.save.saveservice.bytes");

			if (confBean.isBytes()) {
				bytesProperty.setValue("true");

			} else {
				bytesProperty.setValue("false");
			}
			runner.addProperty(bytesProperty);

			// URL
			Property urlProperty = new Property();
			urlProperty.setName("jmeter.save.saveservice.url");

			if (confBean.isUrl()) {
				urlProperty.setValue("true");

			} else {
				urlProperty.setValue("false");
			}
			runner.addProperty(urlProperty);

			// Filename
			Property filenameProperty = new Property();
			filenameProperty.setName("jmeter.save.saveservice.filename");

			if (confBean.isFilename()) {
				filenameProperty.setValue("true");

			} else {
				filenameProperty.setValue("false");
			}
			runner.addProperty(filenameProperty);

			// Thread Counts
			Property threadCountsProperty = new Property();
			threadCountsProperty
					.setName("jmeter.save.saveservice.thread_counts");

			if (confBean.isThreadCounts()) {
				threadCountsProperty.setValue("true");

			} else {
				threadCountsProperty.setValue("false");
			}
			runner.addProperty(threadCountsProperty);

			// Assertion Result
			Property assertionResultsProperty = new Property();
			assertionResultsProperty
					.setName("jmeter.save.saveservice.assertion_results");

			// Compared case-sensitively against the three allowed values, and the property is
			// added after the chain for every run.
			if(confBean.getAssertionResults().equals("none")) {
				assertionResultsProperty.setValue("none");
			} else if(confBean.getAssertionResults().equals("first")) {
				assertionResultsProperty.setValue("first");
			} else if(confBean.getAssertionResults().equals("all")) {
				assertionResultsProperty.setValue("all");
			}
			runner.addProperty(assertionResultsProperty);

			// Default Delimiter
			Property defaultDelimiterProperty = new Property();
			defaultDelimiterProperty
					.setName("jmeter.save.saveservice.default_delimiter");

			// The only property that can be left out: null or whitespace-only values add nothing,
			// while ";" is sent untrimmed.
			if (confBean.getDefaultDelimiter() != null
					&& confBean.getDefaultDelimiter().trim().length() > 0) {
				defaultDelimiterProperty.setValue(confBean.getDefaultDelimiter());
				runner.addProperty(defaultDelimiterProperty);
			}

			// Print Field Name
			Property printFieldNamesProperty = new Property();
			printFieldNamesProperty
					.setName("jmeter.save.saveservice.print_field_names");

			if (confBean.isPrintFieldNames()) {
				printFieldNamesProperty.setValue("true");

			} else {
				printFieldNamesProperty.setValue("false");
			}
			// Added whatever the output format, even though the option is described for CSV.
			runner.addProperty(printFieldNamesProperty);

			// Timestamp Format
			Property timestampFormatProperty = new Property();
			timestampFormatProperty
					.setName("jmeter.save.saveservice.timestamp_format");

			// Anything but exactly "ms" becomes none.
			if (confBean.getTimestamp().equals("ms")) {
				timestampFormatProperty.setValue("ms");
			} else {
				timestampFormatProperty.setValue("none");
			}
			runner.addProperty(timestampFormatProperty);

			// Execute
			runner.execute();


			// Reads the .jtl at the path set on the runner; if execute produced no file there,
			// FileNotFoundException sends the run to the catch block.
			try (FileInputStream fis = new FileInputStream(uniqueNameResult)) {

				// The same test as for the output_format property, so an XML run is returned as
				// text/xml and everything else as text/plain.
				if (confBean.getOutputFormat().equals("xml")) {
					output = X4DocumentFactory.createX4Document(fis, "UTF-8",
						"text/xml");
				} else {
					output = X4DocumentFactory.createX4Document(fis, "UTF-8",
							"text/plain");
				}
			}

			// Both files are removed once the result log has been read into the document.
			testPlan.delete();
			// Deleted only after the try-with-resources has closed the input stream on this file.
			resultLog.delete();

			return output;
		} catch (Exception e) {

			// delete returns false rather than throwing when the file was never written, so
			// calling it on a partly set-up run is harmless.
			if (testPlan != null) {
				testPlan.delete();
			}

			if (resultLog != null) {
				resultLog.delete();
			}

			// Marks the action as failed for the caller while still returning a document.
			status.setError();

			LogHelper.generalError(e);

			// e.toString() gives the exception class name followed by its message; the MIME type
			// is left null, as in the null-input case.
			return X4DocumentFactory.createX4Document(e.toString(), "UTF-8",
					null);
		}
	}

	/**
	 * Only the status is kept; it must be set before doExecute, which calls setError on it.
	 */
	public void init(Status status, long actionId) throws AdapterException {
		this.status = status;
	}
}
