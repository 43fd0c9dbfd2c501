package com.dalreto.tools.camera.dbzscouter.utils
