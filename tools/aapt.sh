#!/bin/sh
# Bound to generate-sources by exec-maven-plugin:  sh tools/aapt.sh ${project.build.directory}
# Input : target/aar/*.aar (copied there by maven-dependency-plugin:copy-dependencies in 'initialize')
# Output: target/generated-sources/r/**/R.java (app + one R per library package, same ids)
#         target/app.ap_  (resources.arsc + binary manifest + res + assets; Robolectric's android_resource_apk)
#         target/classes/** (classes.jar of every aar, so javac and surefire see them)
set -e
T=${1:-target}
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null 2>&1 || [ ! -f "$FW" ]; then
  echo "aapt.sh: installing Debian aapt + android-framework-res" >&2
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res >/dev/null
fi
RES="-S src/main/res"     # app resources first = highest priority
PKGS=""
mkdir -p "$T/classes" "$T/generated-sources/r"
for a in "$T"/aar/*.aar; do
  d="${a%.aar}"
  rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "$a")
  if [ -f "$d/classes.jar" ]; then (cd "$T/classes" && jar xf "$d/classes.jar"); fi
  if [ -d "$d/res" ]; then
    # aapt2-only shorthand <id name="x"/> (lifecycle/savedstate 2.3.x values.xml) -> aapt1 syntax
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)" */>#<item type="id" name="\1"/>#g' {} +
    RES="$RES -S $d/res"
  fi
  p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')
  if [ -n "$p" ]; then PKGS="$PKGS:$p"; fi
done
rm -f "$T/classes/META-INF/MANIFEST.MF"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml $RES -A src/main/assets \
  -I "$FW" \
  --extra-packages "${PKGS#:}" \
  -J "$T/generated-sources/r" \
  -F "$T/app.ap_"
