#!/bin/bash
# Called by Maven (generate-sources) after maven-dependency-plugin copied every AAR to
# target/aars/<scope>/. It
#  1. unzips each AAR's classes.jar into target/classes (test-scope AARs: target/test-classes),
#  2. runs Debian's aapt over src/main/res + each AAR's res/ -> R.java files + target/app.ap_,
#  3. compiles the R classes into target/classes, and tells Robolectric (as AGP would) where the
#     manifest and the resource apk (resources.arsc, res/, assets/) are.
set -euo pipefail; shopt -s nullglob
cd "$(dirname "$0")/target"
mkdir -p classes test-classes/com/android/tools
for aar in aars/test/*.aar; do unzip -p "$aar" classes.jar > aar.jar; unzip -qo aar.jar -d test-classes; done
res=(-S ../src/main/res) assets=()
# R packages the code names besides the app's own (never com.ixtafen.glibrary.common or
# com.ixtafen.analytics.config: their hand-written R$* holders are compiled as they are)
pkgs=(com.teldarix.learn_to_draw com.teldarix.baselibrary com.ixtafen.billing com.ixtafen.nativead)
[ -d ../src/main/assets ] && assets=(-A ../src/main/assets)
for aar in aars/compile/*.aar aars/runtime/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; unzip -q "$aar" -d "$d"
  unzip -qo "$d/classes.jar" -d classes
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(grep -o -m1 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
  fi
done
# the old aapt does not know AAPT2's <id name="x"/> shorthand used by newer AARs
find aars -path '*/res/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
rm -rf r-src; mkdir r-src
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J r-src -F app.ap_
sum=$(find r-src -name R.java | sort | xargs cat | md5sum)
if [ "$sum" != "$(cat r-src.md5 2>/dev/null)" ]; then
  javac -nowarn -d classes $(find r-src -name R.java)
  rm -rf maven-status/maven-compiler-plugin # javac inlined the old R ids: recompile everything
  echo "$sum" > r-src.md5
fi
cat > test-classes/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$(realpath ../src/main/AndroidManifest.xml)
android_resource_apk=$PWD/app.ap_
EOP
