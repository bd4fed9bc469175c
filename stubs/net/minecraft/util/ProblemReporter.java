// Stand-in for Minecraft's ProblemReporter: no problems are reported here.
package net.minecraft.util;

import org.slf4j.Logger;

public interface ProblemReporter {
    final class ScopedCollector implements ProblemReporter, AutoCloseable {
        public ScopedCollector(String path, Logger logger) {
        }

        @Override
        public void close() {
        }
    }
}
