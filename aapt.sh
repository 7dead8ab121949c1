#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): puts the unpacked AARs' classes on the class path
# (target/classes), makes R for the app and each AAR package with Debian's aapt, and writes the
# resource package and test_config.properties through which Robolectric finds them. The assets are
# added to the package with jar, as aapt refuses the non-ASCII asset name that the code opens.
set -eu
t=target; gen=$t/generated-sources/r
mkdir -p "$gen" "$t/aar" "$t/classes" "$t/test-classes/com/android/tools"
res=(); pkgs=()
for a in "$t"/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
done
for d in "$t"/aar/*/; do
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$t/classes"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
rm -rf "$t/classes/META-INF"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --auto-add-overlay --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$t/app.ap_"
rm -rf "$t/apk-assets" && mkdir -p "$t/apk-assets" && cp -r src/main/assets "$t/apk-assets/"
jar uf "$t/app.ap_" -C "$t/apk-assets" assets
cat > "$t/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$t/app.ap_
android_custom_package=com.jalsanex.bank
P
