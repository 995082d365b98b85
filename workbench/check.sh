#!/bin/bash
# Start check: runs start.sh under xvfb-run with a fresh workspace for at most 120 s, asks the OSGi
# console `ss` until com.ibm.xtools.diagram.ui.browse is ACTIVE (its activator has run), lets the workbench
# settle, and fails unless it is ACTIVE and the log shows nothing from the plug-in, the stand-ins or the example.
W=$(cd "$(dirname "$0")" && pwd)
T=$W/target/check
rm -rf "$T" && mkdir -p "$T" && mkfifo "$T/console" || exit 1
setsid xvfb-run -a -s "-screen 0 1280x1024x24" "$W/start.sh" "$T/workspace" -console <"$T/console" >"$T/log" 2>&1 &
pid=$!
trap "" PIPE
exec 3>"$T/console"
active=
for _ in $(seq 60); do
	sleep 2
	kill -0 $pid 2>/dev/null || break
	echo "ss com.ibm.xtools" >&3
	if grep -qE "ACTIVE[[:space:]]+com\.ibm\.xtools\.diagram\.ui\.browse_" "$T/log"; then active=1; sleep 15; break; fi
done
cp "$T/log" "$T/start.log"
kill -- -$pid 2>/dev/null
exec 3>&-
wait $pid 2>/dev/null
sed -i 's/^\(g! \)*//' "$T/start.log"
grep -E "^[0-9]+[[:space:]]+[A-Z]+[[:space:]]+com\.ibm\.xtools" "$T/start.log" | sort -u
ours=$(grep -vE "^[0-9]+[[:space:]]+[A-Z]+[[:space:]]+" "$T/start.log" \
	| grep -E "com\.ibm\.xtools|org\.eclipse\.gmf\.runtime\.(standin|common|diagram|draw2d|emf)|jface\.util\.Assert")
[ -n "$ours" ] && { echo "workbench check failed: the log ($T/start.log) shows:"; echo "$ours" | head -40; exit 1; }
[ -n "$active" ] || { echo "workbench check failed: com.ibm.xtools.diagram.ui.browse is not ACTIVE (log: $T/log)"; exit 1; }
echo "workbench check passed: com.ibm.xtools.diagram.ui.browse is ACTIVE, no error of it, the stand-ins or the example"
