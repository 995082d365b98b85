#!/bin/bash
# Starts the Eclipse IDE workbench gathered by `mvn install` in target/bundles, with the plug-in, the stand-ins
# and the example, on the current DISPLAY. Usage: workbench/start.sh [WORKSPACE [more Eclipse options]]
set -e
T=$(cd "$(dirname "$0")" && pwd)/target
B=$T/bundles
W=$T/wrapped
[ -d "$B" ] || { echo "$B is missing: run 'mvn -B -q install -DskipTests' first" >&2; exit 1; }
DATA=$(realpath -m "${1:-$T/workspace}")
shift || true

# Re-wrap, once, the jars that are no OSGi bundles or no longer resolve as served.
wrap() { # wrap NAME BND-INSTRUCTIONS
	[ -f "$W/$1.jar" ] && return
	printf '%s\n' "$2" >"$W/$1.bnd"
	(cd "$W" && java -jar "$T"/tools/biz.aQute.bnd-*.jar do -o "$1.jar" "$1.bnd")
}
mkdir -p "$W"
wrap org.apache.batik.css "Bundle-SymbolicName: org.apache.batik.css
Bundle-Version: 1.16.0
-includeresource: $(ls "$B"/batik-*.jar "$B"/xmlgraphics-commons-*.jar "$B"/commons-io-*.jar "$B"/commons-logging-*.jar | sed 's/^/@/' | paste -sd,)
-exportcontents: *
Import-Package: *;resolution:=optional"
wrap org.apache.commons.jxpath "Bundle-SymbolicName: org.apache.commons.jxpath
Bundle-Version: 1.3.0
-includeresource: @$(ls "$B"/commons-jxpath-*.jar)
-exportcontents: org.apache.commons.jxpath.*;version=1.3.0
Import-Package: *;resolution:=optional"
V=$(ls "$B"/validation-*.jar 2>/dev/null || true)
if [ -n "$V" ] && [ ! -f "$W/org.eclipse.emf.validation.jar" ]; then
	(cd "$W" && jar xf "$V" META-INF/MANIFEST.MF)
	tr -d '\r' <"$W/META-INF/MANIFEST.MF" | sed -e ':a;N;$!ba;s/\n //g' \
		| sed -e '/^Require-Bundle:/s/;bundle-version="[^"]*"//g' \
		| awk '{ while (length($0) > 70) { print substr($0, 1, 70); $0 = " " substr($0, 71) } print }' >"$W/validation.mf"
	wrap org.eclipse.emf.validation "-manifest: validation.mf
-includeresource: @$V"
fi

# config.ini: every bundle by reference; the ones that the IDE starts early get their start levels, and the
# plug-in is started with the workbench (no other bundle loads its classes before a diagram is asked for).
mkdir -p "$T/configuration"
{
	printf 'osgi.bundles='
	for j in "$B"/*.jar "$W"/*.jar; do
		case ${j##*/} in
			org.eclipse.osgi-*|batik-*|xmlgraphics-*|commons-io-*|commons-logging-*|commons-jxpath-*|validation-*|animal-sniffer-*|osgi.annotation-*) continue ;;
			org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) s=@2:start ;;
			org.eclipse.core.runtime-*|com.ibm.xtools.diagram.ui.browse-*) s=@start ;;
			*) s= ;;
		esac
		printf 'reference:file:%s%s,' "$j" "$s"
	done | sed 's/,$//'
	echo
	echo 'osgi.bundles.defaultStartLevel=4'
	echo 'eclipse.application=org.eclipse.ui.ide.workbench'
	case " $* " in *" -console "*) ;; *) echo 'gosh.args=--nointeractive' ;; esac # the shell reads stdin for -console only
} >"$T/configuration/config.ini"

# Equinox's launcher runs the framework (org.eclipse.osgi) and ends the JVM when the workbench closes; started
# with java -jar org.eclipse.osgi-*.jar, the framework would stay up after File > Exit.
exec java -Dosgi.framework="file:$(ls "$B"/org.eclipse.osgi-*.jar)" -jar "$T"/tools/org.eclipse.equinox.launcher-*.jar \
	-install "$T" -clean -configuration "$T/configuration" -data "$DATA" -consoleLog "$@"
