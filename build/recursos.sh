#!/usr/bin/env bash
# Compiles the app's resources with the AARs' ones through Debian's aapt, writes R for the app
# and for each library package, and puts the AARs' classes on the class path.
set -euo pipefail
FRAMEWORK="$1"
T=target
rm -rf "$T/aar/x" "$T/r-tmp" "$T/generated-sources/r"
mkdir -p "$T/aar/x" "$T/r-tmp" "$T/generated-sources/r" "$T/classes" "$T/aar-test-classes" "$T/test-classes" "$T/tmp"
RES=(-S src/main/res)
PAQUETES=()
for alcance in main test; do
  destino="$T/classes"; [ "$alcance" = test ] && destino="$T/aar-test-classes"
  for aar in "$T/aar/$alcance"/*.aar; do
    [ -e "$aar" ] || continue
    d="$T/aar/x/$(basename "$aar" .aar)"
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -qo "$jar" -d "$destino" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; }
    done
    if [ "$alcance" = main ]; then
      [ -d "$d/res" ] && RES+=(-S "$d/res")
      if [ -s "$d/R.txt" ]; then
        PAQUETES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
      fi
    fi
  done
done
EXTRA=$(IFS=:; echo "${PAQUETES[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" -A src/main/assets \
  -I "$FRAMEWORK" --extra-packages "$EXTRA" -J "$T/r-tmp" -F "$T/resources.ap_"
(cd "$T/r-tmp" && find . -name R.java -exec cp --parents {} ../generated-sources/r/ \;)
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_merged_assets=$(pwd)/src/main/assets
android_custom_package=com.fenvirel.app.nmcam
PROPS
