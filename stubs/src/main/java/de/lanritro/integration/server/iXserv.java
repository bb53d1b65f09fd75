/* Stand-in for the X4 host class of the same name: only what the adapters call. */
package de.lanritro.integration.server;

import de.lanritro.integration.server.api.ProcessStatus;
import de.lanritro.integration.server.api.i_iXjava;
import de.lanritro.integration.server.management.IFTableProxy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A small in-memory process table, seeded from the setting x4.processes, e.g.
 * -Dx4.processes=orders=2,billing=0: process names, each in service with that many running
 * instances (UUIDs named after process and number, the same in every run). The inflow key of a
 * process is its name.
 */
public final class iXserv implements i_iXjava, IFTableProxy {
    public static final i_iXjava INSTANCE = new iXserv(System.getProperty("x4.processes", ""));

    private final Map<String, Process> processes = new LinkedHashMap<>();

    iXserv(String seed) {
        for (String entry : seed.split(",")) {
            String[] nameAndCount = entry.trim().split("=");
            if (!nameAndCount[0].isEmpty()) {
                Process process = new Process(nameAndCount[0]);
                int count = nameAndCount.length > 1 ? Integer.parseInt(nameAndCount[1].trim()) : 0;
                for (int i = 0; i < count; i++) {
                    process.instances.put(UUID.nameUUIDFromBytes((process.name + "#" + i).getBytes()).toString(), "running");
                }
                processes.put(process.name, process);
            }
        }
    }

    public synchronized void setAllInService(boolean inService) {
        processes.values().forEach(p -> p.inService = inService);
    }

    public synchronized void stopWorkflow(UUID instance) {
        for (Process p : processes.values()) {
            if (p.instances.remove(instance.toString()) != null) {
                return;
            }
        }
        throw new IllegalArgumentException("No running instance " + instance);
    }

    public void resetCache() {
        // the stand-in holds no cache
    }

    public synchronized List<ProcessStatus> listAllProcesses() {
        List<ProcessStatus> list = new ArrayList<>();
        for (Process p : processes.values()) {
            boolean inService = p.inService;
            long running = p.instances.size();
            list.add(new ProcessStatus() {
                public String getName() {
                    return p.name;
                }

                public boolean isInService() {
                    return inService;
                }

                public long getRunning() {
                    return running;
                }
            });
        }
        return list;
    }

    public IFTableProxy getIFTable() {
        return this;
    }

    public synchronized Map<String, Map<String, String>> getPIDtable() {
        Map<String, Map<String, String>> table = new LinkedHashMap<>();
        processes.forEach((name, p) -> table.put(name, new LinkedHashMap<>(p.instances)));
        return table;
    }

    public synchronized String getProcessName(String key) {
        return processes.containsKey(key) ? key : "No such row: " + key;
    }

    private static final class Process {
        final String name;
        final Map<String, String> instances = new LinkedHashMap<>();
        boolean inService = true;

        Process(String name) {
            this.name = name;
        }
    }
}
