package de.lanritro.integration.adapter.jmeter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a test plan with JMeter in non-GUI mode as a process of its own, with the java of the
 * running JVM and the launcher jar of the JMeter home.
 */
public class Runner {
	private File jmeterHome;
	private File testPlan;
	private File resultLog;
	private String proxyHost;
	private String proxyPort;
	private String proxyUser;
	private String proxyPass;
	private final List<Property> properties = new ArrayList<Property>();

	public void setJmeterHome(File jmeterHome) {
		this.jmeterHome = jmeterHome;
	}

	public void setTestPlan(File testPlan) {
		this.testPlan = testPlan;
	}

	public void setResultLog(File resultLog) {
		this.resultLog = resultLog;
	}

	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	public void setProxyPort(String proxyPort) {
		this.proxyPort = proxyPort;
	}

	public void setProxyUser(String proxyUser) {
		this.proxyUser = proxyUser;
	}

	public void setProxyPass(String proxyPass) {
		this.proxyPass = proxyPass;
	}

	/**
	 * A property without a value is left out of the run.
	 */
	public void addProperty(Property property) {
		properties.add(property);
	}

	/**
	 * Waits for the run; a non-zero exit code throws with JMeter's output.
	 */
	public void execute() throws IOException, InterruptedException {
		List<String> command = new ArrayList<String>();
		command.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
		command.add("-jar");
		command.add(new File(new File(jmeterHome, "bin"), "ApacheJMeter.jar").getAbsolutePath());
		command.add("-n");
		command.add("-t");
		command.add(testPlan.getAbsolutePath());
		command.add("-l");
		command.add(resultLog.getAbsolutePath());
		for (Property property : properties) {
			if (property.getValue() != null) {
				command.add("-J" + property.getName() + "=" + property.getValue());
			}
		}
		addOption(command, "-H", proxyHost);
		addOption(command, "-P", proxyPort);
		addOption(command, "-u", proxyUser);
		addOption(command, "-a", proxyPass);
		Process process = new ProcessBuilder(command).directory(resultLog.getAbsoluteFile().getParentFile())
				.redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), Charset.defaultCharset());
		int exitCode = process.waitFor();
		if (exitCode != 0) {
			throw new IOException("JMeter ended with exit code " + exitCode + ": " + output);
		}
	}

	private static void addOption(List<String> command, String option, String value) {
		if (value != null && value.trim().length() > 0) {
			command.add(option);
			command.add(value);
		}
	}
}
