[
 {
  "name": "Mitochondrion",
  "type": "Organelle",
  "tid": 601,
  "cid": 101,
  "ver": 1,
  "def": "Double-membrane organelle that makes ATP by aerobic respiration.",
  "des": "Has its own circular DNA and 70S ribosomes; the inner membrane folds into cristae.",
  "rel": "Chloroplast, ATP",
  "url": "",
  "vid": "kL9mN1pQ3rS"
 },
 {
  "name": "Ribosome",
  "type": "Organelle",
  "tid": 602,
  "cid": 101,
  "ver": 1,
  "def": "Particle of rRNA and protein where proteins are made.",
  "des": "70S in prokaryotes, 80S in the eukaryotic cytoplasm; has no membrane.",
  "rel": "Endoplasmic reticulum, mRNA",
  "url": "",
  "vid": ""
 },
 {
  "name": "Lysosome",
  "type": "Organelle",
  "tid": 603,
  "cid": 101,
  "ver": 1,
  "def": "Membrane-bound vesicle filled with hydrolytic enzymes.",
  "des": "Formed by the Golgi apparatus; its enzymes work at acidic pH.",
  "rel": "Golgi apparatus",
  "url": "",
  "vid": ""
 }
]
