// Build steps that no Maven plugin does here (run by gmavenplus in generate-sources):
// 1. every AAR that Maven resolves is unpacked and its classes.jar stands in its place on the
//    compile and test class paths;
// 2. Debian's aapt links the app's res/ with the res/ of those AARs against framework-res.apk,
//    writes R for the app and each library package, and the resource package Robolectric loads;
// 3. gcc builds the JNI library of the Mono runtime stand-in (stubs/mono/android/runtime.c).
import groovy.xml.XmlSlurper
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile

def base = project.basedir
def target = new File(project.build.directory)

def run = { List cmd ->
    def p = cmd*.toString().execute()
    p.consumeProcessOutput(System.out, System.err)
    if (p.waitFor() != 0) throw new IllegalStateException("${cmd[0]} failed: ${cmd.join(' ')}")
}

def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
def resDirs = []
def packages = []
project.artifacts.findAll { it.type == 'aar' }.each { aar ->
    def dir = new File(target, "aar/${aar.groupId}-${aar.artifactId}")
    if (!dir.exists()) {
        def zip = new ZipFile(aar.file)
        zip.entries().findAll { !it.directory }.each { entry ->
            def out = new File(dir, entry.name)
            out.parentFile.mkdirs()
            out.withOutputStream { it << zip.getInputStream(entry) }
        }
        zip.close()
    }
    aar.file = new File(dir, 'classes.jar')
    aar.artifactHandler = jarHandler
    def res = new File(dir, 'res')
    if (res.list()) {
        resDirs << res
        packages << new XmlSlurper().parse(new File(dir, 'AndroidManifest.xml')).@package.text()
    }
}

def generated = new File(target, 'generated-sources/r')
generated.mkdirs()
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def apk = new File(target, 'resources.ap_')
run(['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest, '-S', new File(base, 'src/main/res')] +
        resDirs.collectMany { ['-S', it] } +
        ['-I', project.properties['framework.res'], '-J', generated, '-F', apk, '--extra-packages', packages.join(':')])
project.addCompileSourceRoot(generated.path)
project.addCompileSourceRoot(new File(base, 'stubs').path)

def testConfig = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
testConfig.parentFile.mkdirs()
testConfig.text = "android_merged_manifest=${manifest.absolutePath}\n" +
        "android_resource_apk=${apk.absolutePath}\n" +
        "android_custom_package=${project.properties['app.package']}\n"

def library = new File(project.build.outputDirectory, 'mono/android/libmonostub.so')
library.parentFile.mkdirs()
def javaHome = System.getProperty('java.home')
run(['gcc', '-shared', '-fPIC', '-O2', "-I$javaHome/include", "-I$javaHome/include/linux",
     '-o', library, new File(base, 'stubs/mono/android/runtime.c')])
