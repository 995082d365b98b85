import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Points EMF transaction 1.1's calls of Platform.getJobManager(), gone from today's runtime,
 * at Job.getJobManager(), the same static call with the same descriptor. Both class names are
 * 33 bytes long, so the class file's constant-pool string is replaced in place.
 */
public class PatchJobManager {
    /**
     * Equal name lengths keep each constant-pool string's stored byte count valid.
     */
    public static void main(String[] args) throws Exception {
        byte[] from = "org/eclipse/core/runtime/Platform".getBytes(StandardCharsets.UTF_8);
        byte[] to = "org/eclipse/core/runtime/jobs/Job".getBytes(StandardCharsets.UTF_8);
        for (String name : args) {
            Path file = Path.of(name);
            byte[] data = Files.readAllBytes(file);
            int replaced = 0;
            for (int i = 0; i + from.length <= data.length; i++) {
                if (java.util.Arrays.equals(data, i, i + from.length, from, 0, from.length)) {
                    System.arraycopy(to, 0, data, i, to.length);
                    replaced++;
                }
            }
            // An already patched file passes unchanged, so reruns are harmless; a file naming
            // neither class throws before anything is written.
            if (replaced == 0 && !new String(data, StandardCharsets.ISO_8859_1).contains("org/eclipse/core/runtime/jobs/Job")) {
                throw new IllegalStateException("no Platform reference in " + name);
            }
            Files.write(file, data);
        }
    }
}
