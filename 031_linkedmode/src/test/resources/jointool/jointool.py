#!/bin/sh
# A node's jointool command (JointoolServlet runs it under this name from <scriptDir>/../bin): the
# jointool on the files of the node directory above bin/ (install parameters in
# bin/install-parameters, neighbors in data/, the lock in tmp/); java from JAVA_HOME, the class path
# from CLASSPATH.
d=$(cd "$(dirname "$0")/.." && pwd)
export VMWARE_INSTALL_PARAMETER="$d/bin/install-parameter"
exec "$JAVA_HOME/bin/java" -Dstore.path="$d/data/neighbors.properties" -Djava.io.tmpdir="$d/tmp" \
   com.vmware.cis.linkedmode.jointool.JoinTool "$@"
