package org.dorreto.cmtv.geometry.impl;
