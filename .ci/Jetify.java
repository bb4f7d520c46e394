// Run by Maven (exec-maven-plugin, phase initialize): rewrites every AAR in the first folder from the old
// Android support library to AndroidX, with the served Jetifier (jetifier-processor), into the second folder.
import com.android.tools.build.jetifier.core.config.Config;
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class Jetify {
    public static void main(String[] args) {
        // Loads the mapping rules bundled with the Jetifier library; the one processor built from
        // it rewrites every file below.
        Config config = ConfigParser.INSTANCE.loadDefaultConfig();
        Processor processor = Processor.Companion.createProcessor3(config, false, false, true, false, false, null);
        Set<FileMapping> files = new HashSet<>();
        // Only names ending in .aar are taken from the folder args[0]; each output keeps its
        // input's name under args[1], so args[0]/x.aar is written as args[1]/x.aar.
        for (File in : new File(args[0]).listFiles((dir, name) -> name.endsWith(".aar")))
            files.add(new FileMapping(in, new File(args[1], in.getName())));
        processor.transform2(files, true, false);
    }
}
