#!/usr/bin/env bash
# Makes R for the app and every package that imports it, from src/main/res and the AARs' res.
# Called by the build (pom.xml, generate-sources); args: <aar dir> <R out dir> <resources.ap_> <extra packages>
set -euo pipefail
aars=$1 out=$2 apk=$3 extra=$4
res=() pk=()
for d in "$aars"/*/; do
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pk+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p "$out"
# assets: the app's own and the stand-in renderer's (stubs/assets), merged into target/assets
merged=${ASSETS_OUT:-target/assets}
rm -rf "$merged"; mkdir -p "$merged"
for a in src/main/assets stubs/assets; do [ -d "$a" ] && cp -r "$a"/. "$merged"/; done
assets=(-A "$merged")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out" -F "$apk" \
  --extra-packages "$extra:$(IFS=:; echo "${pk[*]}")"
