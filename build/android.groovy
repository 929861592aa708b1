// Android build steps that Maven has no plugin for (run by gmavenplus in the initialize phase):
// unpacks the AARs, merges their manifests into the app's, compiles the resources with Debian's
// aapt into R classes and a resource package, tells Robolectric where they are, and puts the AAR
// jars on the class path.
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import java.util.zip.ZipEntry
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult

def base = project.basedir
def target = new File(project.build.directory)
def work = new File(target, 'android')
def appPackage = project.properties['app.package']
def frameworkRes = '/usr/share/android-framework-res/framework-res.apk'
work.mkdirs()

def unzip = { File zip, File dir ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            def out = new File(dir, e.name)
            if (e.isDirectory()) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            out.withOutputStream { o -> o << z.getInputStream(e) }
        }
    }
}
// Kotlin 1.7 cannot read the newer .kotlin_module files of some jars: compile against copies without them.
def stripKotlinModules = { File jar, File out ->
    if (out.exists()) return out
    out.parentFile.mkdirs()
    new ZipFile(jar).withCloseable { z ->
        new ZipOutputStream(new FileOutputStream(out)).withCloseable { zo ->
            z.entries().each { e ->
                if (e.name.endsWith('.kotlin_module')) return
                zo.putNextEntry(new ZipEntry(e.name))
                zo << z.getInputStream(e)
                zo.closeEntry()
            }
        }
    }
    out
}

def aars = []
new File(work, 'classpath.txt').text.trim().split(File.pathSeparator).each { p ->
    if (!p.endsWith('.aar')) return
    def f = new File(p)
    def dir = new File(work, 'aars/' + f.name[0..-5])
    if (!dir.exists()) unzip(f, dir)
    aars << dir
}

// Library resources, staged with what aapt 1 cannot read mended.
def stageRes = { File from, File to ->
    if (to.exists()) to.deleteDir()
    from.eachFileRecurse { f ->
        if (f.isDirectory()) return
        def rel = from.toPath().relativize(f.toPath()).toString().replaceFirst('^navigation', 'xml')
        def out = new File(to, rel)
        out.parentFile.mkdirs()
        if (f.name.endsWith('.xml')) {
            out.text = f.getText('UTF-8').replaceAll(/(<attr name="android:[^"]*")\s+format="[^"]*"/, '$1')
                    .replaceAll(/<attr format="[^"]*" (name="android:)/, '<attr $1')
                    .replace('@navigation/', '@xml/')
        } else {
            out.bytes = f.bytes
        }
    }
    to
}
def resDirs = [stageRes(new File(base, 'src/main/res'), new File(work, 'res/app'))]
def jars = []
def libManifests = []
aars.each { dir ->
    def res = new File(dir, 'res')
    if (res.exists() && res.list().length > 0) resDirs << stageRes(res, new File(work, 'res/' + dir.name))
    def classes = new File(dir, 'classes.jar')
    if (classes.exists()) {
        def strip = dir.name.startsWith('room-rxjava2') || dir.name.startsWith('monitor')
        jars << (strip ? stripKotlinModules(classes, new File(work, 'stripped/' + dir.name + '.jar')) : classes)
    }
    def libs = new File(dir, 'libs')
    if (libs.exists()) libs.eachFileMatch(~/.*\.jar/) { jars << it }
    libManifests << new File(dir, 'AndroidManifest.xml')
}

// Manifest: the app's, with each library's permissions and application components.
def dbf = DocumentBuilderFactory.newInstance()
dbf.namespaceAware = true
def doc = dbf.newDocumentBuilder().parse(new File(base, 'src/main/AndroidManifest.xml'))
def application = doc.getElementsByTagName('application').item(0)
def toolsNs = 'http://schemas.android.com/tools'
def androidNs = 'http://schemas.android.com/apk/res/android'
def components = [:]
def permissions = [] as Set
def perms = doc.documentElement.getElementsByTagName('uses-permission')
(0..<perms.length).each { permissions << perms.item(it).getAttributeNS(androidNs, 'name') }
def dropTools
dropTools = { node ->
    if (node.nodeType != org.w3c.dom.Node.ELEMENT_NODE) return
    def attrs = node.attributes
    for (int i = attrs.length - 1; i >= 0; i--) {
        def a = attrs.item(i)
        if (a.namespaceURI == toolsNs || a.nodeName == 'xmlns:tools') node.removeAttributeNode(a)
    }
    def kids = node.childNodes
    (0..<kids.length).each { dropTools(kids.item(it)) }
}
libManifests.findAll { it.exists() }.each { mf ->
    def lib = dbf.newDocumentBuilder().parse(mf)
    def kids = lib.documentElement.childNodes
    (0..<kids.length).collect { kids.item(it) }.each { n ->
        if (n.nodeName == 'uses-permission') {
            def name = n.getAttributeNS(androidNs, 'name')
            if (permissions.add(name)) {
                def c = doc.importNode(n, true); dropTools(c)
                doc.documentElement.insertBefore(c, application)
            }
        } else if (n.nodeName == 'application') {
            def comps = n.childNodes
            (0..<comps.length).collect { comps.item(it) }.findAll { it.nodeType == org.w3c.dom.Node.ELEMENT_NODE }.each { c ->
                def imported = doc.importNode(c, true); dropTools(imported)
                def name = imported.getAttributeNS(androidNs, 'name')
                def same = components[imported.nodeName + ' ' + name]
                if (same == null) {
                    components[imported.nodeName + ' ' + name] = imported
                    application.appendChild(imported)
                } else {
                    // One component declared by several libraries (Firebase's registrars): one element, all children.
                    def more = imported.childNodes
                    (0..<more.length).collect { more.item(it) }.each { same.appendChild(it) }
                }
            }
        }
    }
}
def mergedManifest = new File(work, 'AndroidManifest.xml')
def sw = new StringWriter()
TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(sw))
mergedManifest.text = sw.toString().replace('${applicationId}', appPackage)

// aapt: the app's R, its symbols and the resource package Robolectric loads.
def rDir = new File(target, 'generated-sources/r')
if (rDir.exists()) rDir.deleteDir()
rDir.mkdirs()
def apk = new File(work, 'resources.ap_')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-crunch', '-M', mergedManifest.path]
resDirs.each { cmd += ['-S', it.path] }
cmd += ['-I', frameworkRes, '-J', rDir.path, '--output-text-symbols', work.path, '-F', apk.path]
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessErrorStream(err)
proc.inputStream.text
if (proc.waitFor() != 0) throw new RuntimeException('aapt failed:\n' + err)

def symbols = [:]
new File(work, 'R.txt').eachLine { line ->
    def m = line =~ /^(\S+) (\S+) (\S+) (.*)$/
    if (m) symbols[m[0][2] + ' ' + m[0][3]] = [m[0][1], m[0][4]]
}
// aapt 1 knows no navigation type: the graphs were compiled as xml, R.navigation names them.
def appR = new File(rDir, appPackage.replace('.', '/') + '/R.java')
def nav = new File(base, 'src/main/res/navigation')
if (nav.exists()) {
    def fields = nav.list().collect { n -> n - '.xml' }.collect { n -> "    public static final int ${n}=${symbols['xml ' + n][1]};" }
    appR.text = appR.text.replaceFirst(/}\s*$/, '    public static final class navigation {\n' + fields.join('\n') + '\n    }\n}\n')
}
// Each library's own R class, with the app's final ids.
def libFields = [:].withDefault { [:].withDefault { [] as LinkedHashSet } }
aars.each { dir ->
    def rTxt = new File(dir, 'R.txt')
    def mf = new File(dir, 'AndroidManifest.xml')
    if (!rTxt.exists() || !mf.exists()) return
    def pkg = (mf.text =~ /package="([^"]+)"/)[0][1]
    if (pkg == appPackage) return
    rTxt.eachLine { line ->
        def parts = line.split(' ')
        if (parts.length < 3) return
        def s = symbols[parts[1] + ' ' + parts[2]]
        if (s) libFields[pkg][parts[1]] << "        public static ${s[0] == 'int[]' ? 'final int[]' : 'final int'} ${parts[2]}=${s[1]};"
    }
}
libFields.each { pkg, types ->
    def f = new File(rDir, pkg.replace('.', '/') + '/R.java')
    f.parentFile.mkdirs()
    f.text = "package ${pkg};\n\npublic final class R {\n" + types.collect { t, fs ->
        "    public static final class ${t} {\n" + fs.join('\n') + '\n    }\n'
    }.join('') + '}\n'
}

// Robolectric finds the compiled resources through this class-path file.
def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_merged_manifest=${mergedManifest.path}\nandroid_resource_apk=${apk.path}\nandroid_custom_package=${appPackage}\n"

// The AAR jars as system-scope dependencies; android-all compiled against as a stripped copy
// (Robolectric runs the original).
def deps = project.dependencies
def allDep = deps.find { it.artifactId == 'android-all' }
def androidAll = project.artifacts.find { it.artifactId == 'android-all' }.file
def addJar = { String id, File jar ->
    def d = new org.apache.maven.model.Dependency()
    d.groupId = 'local.android'; d.artifactId = id; d.version = '0'
    d.scope = 'system'; d.systemPath = jar.absolutePath
    deps << d
}
deps.remove(allDep)
addJar('android-all', stripKotlinModules(androidAll, new File(work, 'stripped/android-all.jar')))
jars.eachWithIndex { jar, i -> addJar("aar-${i}-" + jar.parentFile.name + '-' + jar.name, jar) }
project.dependencyArtifacts = null
