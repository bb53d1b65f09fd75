/*
 * Holds the JMeter adapter's settings: where JMeter is installed, optional proxy details, and
 * which fields the test result log records and in what form. Each field carries an
 * AdapterParameter annotation with its type, display name, optional flag and usually a default;
 * the ARRAY fields also list their permitted strings through AllowedPropertiesValue. JMeterAdapter
 * creates an instance in getConfigurationBean and reads it through the getters in doExecute,
 * turning the output options into jmeter.save.saveservice properties for its runner. The setters
 * only store values and check nothing, so a value outside an allowed list reaches doExecute
 * unchanged.
 */
package de.lanritro.integration.adapter.jmeter;

import de.lanritro.integration.adapter.annotations.AdapterParameter;
import de.lanritro.integration.adapter.annotations.AllowedPropertiesValue;
import de.lanritro.integration.adapter.annotations.AllowedPropertyValue;
import de.lanritro.integration.adapter.core.AdapterParameterDataType;

/**
 * There is no constructor logic, so every String field starts null and every boolean false; the
 * annotation defaults are metadata and change a field only if whatever fills the bean applies
 * them.
 */
public class ConfigurationBean {

	/**
	 * doExecute wraps this value in a File for the runner; if it is still null, the File
	 * constructor throws NullPointerException, and doExecute catches it and returns an error
	 * document without running anything.
	 */
	@AdapterParameter(dataType = AdapterParameterDataType.STRING, displayName = "jmeterHome", description = "Absolute path to the JMeter installation folder", optional = false)
	private String jmeterHome;

	@AdapterParameter(dataType = AdapterParameterDataType.STRING, displayName = "testPlan", description = "Path to the XML File where the random numbers should be appended", optional = true)
	private String testPlan;

	/**
	 * All four proxy values go to the runner as they are, null included, with no parsing or
	 * checking on the way.
	 */
	@AdapterParameter(dataType = AdapterParameterDataType.STRING, displayName = "proxyHost", description = "IP address or host name of a JMeter proxy server", optional = true)
	private String proxyHost;

	/**
	 * Kept as a String end to end, so a port that is not a number is not rejected anywhere in this
	 * adapter.
	 */
	@AdapterParameter(dataType = AdapterParameterDataType.STRING, displayName = "proxyPort", description = "Port number of the JMeter proxy server", optional = true)
	private String proxyPort;

	@AdapterParameter(dataType = AdapterParameterDataType.STRING, displayName = "proxyUser", description = "User name of the JMeter proxy server", optional = true)
	private String proxyUser;

	/**
	 * The PASSWORD data type is only annotation metadata; the value is stored and returned as an
	 * ordinary String.
	 */
	@AdapterParameter(dataType = AdapterParameterDataType.PASSWORD, displayName = "proxyPass", description = "Password of the JMeter proxy server", optional = true)
	private String proxyPass;

	/**
	 * doExecute compares this with "xml" exactly: "xml" gives output_format xml and a text/xml
	 * result document, while any other non-null value, "csv" or "XML" alike, gives csv and
	 * text/plain. A null value makes that comparison throw and the run ends as an error.
	 */
	@AdapterParameter(dataType = AdapterParameterDataType.ARRAY, displayName = "outputFormat", description = "Output format of the test result document", optional = false, defaultValue = "xml")
	@AllowedPropertiesValue({
			// These two strings are the ones offered for selection; doExecute itself only tells
			// "xml" apart from everything else.
			@AllowedPropertyValue(displayName = "XML", value = "xml"),
			@AllowedPropertyValue(displayName = "CSV", value = "csv") })
	private String outputFormat;

	/**
	 * Every boolean option from here on becomes one jmeter.save.saveservice property whose value
	 * is the string "true" or "false"; this one is sent under the key data_type.
	 */
	@AdapterParameter(dataType = AdapterParameterDataType.BOOLEAN, displayName = "dataType", description = "Show the 'dataType' attribute(dt) in Result Log", optional = false, defaultValue = "false")
	private boolean dataType;

	/**
	 * Sent under the key label.
	 */
	@AdapterParameter(dataType = AdapterParameterDataType.BOOLEAN, displayName = "label", description = "Show the 'responseCode' attribute(rc) in Result Log", optional = false, defaultValue = "false")
	private boolean label;

	/**
	 * Sent as response_code; declared with a default of true, one of the few options that default
	 * to on.
	 */
	@AdapterParameter(dataType = AdapterParameterDataType.BOOLEAN, displayName = "responseCode", description = "Path to the XML File where the random numbers should be appended", optional = true, defaultValue = "true")
	private boolean responseCode;

	/**
	 * Sent as response_data.
	 */
	@AdapterParameter(dataType = AdapterParameterDataType.BOOLEAN, displayName = "responseData", description = "Show the 'responseData' attribute in Result Log", optional = true, defaultValue = "false")
	private boolean responseData;

	@AdapterParameter(dataType = AdapterParameterDataType.BOOLEAN, displayName = "responseDataOnError", description = "Show the 'responseDataOnError' attribute in Result Log", optional = true, defaultValue = "false")
	private boolean responseDataOnError;

	/**
	 * Sent as response_message.
	 */
	@AdapterParameter(dataType = AdapterParameterDataType.BOOLEAN, displayName = "responseMessage", description = "Show the 'response message' attribute(rm) in Result Log", optional = true, defaultValue = "false")
	private boolean responseMessage;

	/**
	 * Sent as successful; its declared default is true.
	 */
	@AdapterParameter(dataType = AdapterParameterDataType.BOOLEAN, displayName = "successful", description = "Show the 'successful' attribute(s) in Result Log", optional = true, defaultValue = "true")
	private boolean successful;

	/**
	 * Sent as thread_name; this option declares no defaultValue, so it stays false unless a setter
	 * changes it.
	 */
	@AdapterParameter(dataType = AdapterParameterDataType.BOOLEAN, displayName = "threadName", description = "Path to the XML File where the random numbers should be appended", optional = true)
	private boolean threadName;

	/**
	 * Sent as time; its declared default is true.
	 */
	@AdapterParameter(dataType = AdapterParameterDataType.BOOLEAN, displayName = "time", description = "Show the 'time' attribute(t) in Result Log", optional = true, defaultValue = "true")
	private boolean time;

	/**
	 * Sent as subresults.
	 */
	@AdapterParameter(dataType = AdapterParameterDataType.BOOLEAN, displayName = "subresults", description = "Show the 'subresults' attribute in Result Log", optional = true, defaultValue = "false")
	private boolean subresults;

	/**
	 * Sent as assertions; this only switches the attribute on or off, while the amount of detail
	 * comes from assertionResults.
	 */
	@AdapterParameter(dataType = AdapterParameterDataType.BOOLEAN, displayName = "assertions", description = "Show the 'assertions' attribute in Result Log", optional = true, defaultValue = "false")
	private boolean assertions;

	/**
	 * Sent as latency.
	 */
	@AdapterParameter(dataType = AdapterParameterDataType.BOOLEAN, displayName = "latency", description = "Show the 'latency' attribute(l) in Result Log", optional = true, defaultValue = "false")
	private boolean latency;

	/**
	 * Sent under the camel-case key samplerData, as are responseHeaders and requestHeaders, while
	 * most other keys use underscores.
	 */
	@AdapterParameter(dataType = AdapterParameterDataType.BOOLEAN, displayName = "samplerData", description = "Show the 'samplerData' attribute in Result Log", optional = true, defaultValue = "false")
	private boolean samplerData;

	@AdapterParameter(dataType = AdapterParameterDataType.BOOLEAN, displayName = "responseHeaders", description = "Show the 'responseHeaders' attribute in Result Log", optional = true, defaultValue = "false")
	private boolean responseHeaders;

	@AdapterParameter(dataType = AdapterParameterDataType.BOOLEAN, displayName = "requestHeaders", description = "Show the 'requestHeaders' attribute in Result Log", optional = true, defaultValue = "false")
	private boolean requestHeaders;

	/**
	 * Sent as encoding.
	 */
	@AdapterParameter(dataType = AdapterParameterDataType.BOOLEAN, displayName = "encoding", description = "Show the 'encoding' attribute(e) in Result Log", optional = true, defaultValue = "false")
	private boolean encoding;

	/**
	 * Sent as bytes.
	 */
	@AdapterParameter(dataType = AdapterParameterDataType.BOOLEAN, displayName = "bytes", description = "Show the 'bytes' attribute in Result Log", optional = true, defaultValue = "false")
	private boolean bytes;

	/**
	 * Sent as url.
	 */
	@AdapterParameter(dataType = AdapterParameterDataType.BOOLEAN, displayName = "url", description = "Show the 'url' attribute in Result Log", optional = true, defaultValue = "false")
	private boolean url;

	/**
	 * Sent under the key thread_counts.
	 */
	@AdapterParameter(dataType = AdapterParameterDataType.BOOLEAN, displayName = "threadCounts", description = "Show the 'threadCounts' attribute in Result Log", optional = true, defaultValue = "false")
	private boolean threadCounts;

	/**
	 * Sent as filename.
	 */
	@AdapterParameter(dataType = AdapterParameterDataType.BOOLEAN, displayName = "filename", description = "Show the 'filename' attribute in Result Log", optional = true, defaultValue = "false")
	private boolean filename;

	/**
	 * Only the exact string "ms" is passed on as timestamp_format ms; any other non-null value,
	 * not just "none", is sent as none, and null makes the run fail.
	 */
	@AdapterParameter(dataType = AdapterParameterDataType.ARRAY, displayName = "timestamp", description = "Show the 'timestamp' attribute in Result Log", optional = false, defaultValue = "ms")
	@AllowedPropertiesValue({
			@AllowedPropertyValue(displayName = "ms", value = "ms"),
			@AllowedPropertyValue(displayName = "none", value = "none") })
	private String timestamp;

	/**
	 * Compared case-sensitively against none, first and all, and sent as assertion_results; the
	 * property is added whatever the output format.
	 */
	@AdapterParameter(dataType = AdapterParameterDataType.ARRAY, displayName = "assertionResults", description = "Show the 'assertionResults' attribute in Result Log. For CSV output format only", optional = false, defaultValue = "none")
	@AllowedPropertiesValue({
			@AllowedPropertyValue(displayName = "none", value = "none"),
			@AllowedPropertyValue(displayName = "first", value = "first"),
			@AllowedPropertyValue(displayName = "all", value = "all") })
	private String assertionResults;

	/**
	 * Sent as print_field_names for every run, including XML runs.
	 */
	@AdapterParameter(dataType = AdapterParameterDataType.BOOLEAN, displayName = "printFieldNames", description = "Print all field names at the first line of CSV file. For CSV output format only", optional = true, defaultValue = "false")
	private boolean printFieldNames;

	/**
	 * Unlike the other options, this one is sent only when it is non-null and not blank after
	 * trimming: ";" is sent as it stands, while null or "  " leaves default_delimiter out of the
	 * run entirely.
	 */
	@AdapterParameter(dataType = AdapterParameterDataType.STRING, displayName = "defaultDelimiter", description = "Delimiter for CSV file (for CSV output format only)", optional = true, defaultValue = ",")
	private String defaultDelimiter;

	public String getTestPlan() {
		return testPlan;
	}

	public void setTestPlan(String testPlan) {
		this.testPlan = testPlan;
	}

	public String getJmeterHome() {
		return jmeterHome;
	}

	public void setJmeterHome(String jmeterHome) {
		this.jmeterHome = jmeterHome;
	}

	public String getAssertionResults() {
		return assertionResults;
	}

	public void setAssertionResults(String assertionResults) {
		this.assertionResults = assertionResults;
	}

	public boolean isAssertions() {
		return assertions;
	}

	public void setAssertions(boolean assertions) {
		this.assertions = assertions;
	}

	public boolean isBytes() {
		return bytes;
	}

	public void setBytes(boolean bytes) {
		this.bytes = bytes;
	}

	public boolean isDataType() {
		return dataType;
	}

	public void setDataType(boolean dataType) {
		this.dataType = dataType;
	}

	public String getDefaultDelimiter() {
		return defaultDelimiter;
	}

	public void setDefaultDelimiter(String defaultDelimiter) {
		this.defaultDelimiter = defaultDelimiter;
	}

	public boolean isEncoding() {
		return encoding;
	}

	public void setEncoding(boolean encoding) {
		this.encoding = encoding;
	}

	public boolean isFilename() {
		return filename;
	}

	public void setFilename(boolean filename) {
		this.filename = filename;
	}

	public boolean isLabel() {
		return label;
	}

	public void setLabel(boolean label) {
		this.label = label;
	}

	public boolean isLatency() {
		return latency;
	}

	public void setLatency(boolean latency) {
		this.latency = latency;
	}

	/**
	 * doExecute reads this twice per run, once to choose the output_format property and once to
	 * choose the result document's MIME type, using the same test both times so the two always
	 * agree.
	 */
	public String getOutputFormat() {
		return outputFormat;
	}

	public void setOutputFormat(String outputFormat) {
		this.outputFormat = outputFormat;
	}

	public boolean isPrintFieldNames() {
		return printFieldNames;
	}

	public void setPrintFieldNames(boolean printFieldNames) {
		this.printFieldNames = printFieldNames;
	}

	public boolean isRequestHeaders() {
		return requestHeaders;
	}

	public void setRequestHeaders(boolean requestHeaders) {
		this.requestHeaders = requestHeaders;
	}

	public boolean isResponseCode() {
		return responseCode;
	}

	public void setResponseCode(boolean responseCode) {
		this.responseCode = responseCode;
	}

	public boolean isResponseData() {
		return responseData;
	}

	public void setResponseData(boolean responseData) {
		this.responseData = responseData;
	}

	public boolean isResponseDataOnError() {
		return responseDataOnError;
	}

	public void setResponseDataOnError(boolean responseDataOnError) {
		this.responseDataOnError = responseDataOnError;
	}

	public boolean isResponseHeaders() {
		return responseHeaders;
	}

	public void setResponseHeaders(boolean responseHeaders) {
		this.responseHeaders = responseHeaders;
	}

	public boolean isResponseMessage() {
		return responseMessage;
	}

	public void setResponseMessage(boolean responseMessage) {
		this.responseMessage = responseMessage;
	}

	public boolean isSamplerData() {
		return samplerData;
	}

	public void setSamplerData(boolean samplerData) {
		this.samplerData = samplerData;
	}

	public boolean isSubresults() {
		return subresults;
	}

	public void setSubresults(boolean subresults) {
		this.subresults = subresults;
	}

	public boolean isSuccessful() {
		return successful;
	}

	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}

	public boolean isThreadCounts() {
		return threadCounts;
	}

	public void setThreadCounts(boolean threadCounts) {
		this.threadCounts = threadCounts;
	}

	public boolean isThreadName() {
		return threadName;
	}

	public void setThreadName(boolean threadName) {
		this.threadName = threadName;
	}

	public boolean isTime() {
		return time;
	}

	public void setTime(boolean time) {
		this.time = time;
	}

	public boolean isUrl() {
		return url;
	}

	public void setUrl(boolean url) {
		this.url = url;
	}

	/**
	 * Read once per run and mapped to timestamp_format as described at the field.
	 */
	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	public String getProxyPort() {
		return proxyPort;
	}

	public void setProxyPort(String proxyPort) {
		this.proxyPort = proxyPort;
	}

	public String getProxyUser() {
		return proxyUser;
	}

	public void setProxyUser(String proxyUser) {
		this.proxyUser = proxyUser;
	}

	public String getProxyPass() {
		return proxyPass;
	}

	public void setProxyPass(String proxyPass) {
		this.proxyPass = proxyPass;
	}
}
